/*
 * Handles broadcasts from the Baidu push service by action. For MESSAGE, the message_string
 * payload "MSG" starts a GetNewMessageTask when the user is logged in; otherwise a toast is shown.
 * The payload "ARTICLE" starts a GetNewArticleTask. For RECEIVE, it reads user_id and channel_id
 * from the JSON response and sends them with the session id through SendPushUserInfoTask. For a
 * notification click, it opens MainActivity with the notification's title, content and custom
 * extra.
 */
package pushmessage;

import Task.GetNewArticleTask;
import Task.GetNewMessageTask;
import Task.SendPushUserInfoTask;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fenlalio.MainActivity;
import com.fenlalio.MyData;
import com.fenlalio.R;

import org.json.JSONException;
import org.json.JSONObject;

/*接收推送消息的Receiver*/
public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	static int NOTIFICATION_BASE_NUMBER = 10;
	public  Intent intent3;
	public NotificationManager nm;
	public JSONObject jo;
	public String MsgType;
	public MyData mydata ;
	AlertDialog.Builder builder ;
	public PendingIntent contentIntent = null;
	public Notification n = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent==null){
			return ;
		}
		mydata =(MyData) context.getApplicationContext() ;
		
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		// 获取消息
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			String MsgType = intent.getExtras().getString("message_string");
			Log.i(TAG, "onMessage: " + MsgType);			
			if(MsgType!=null){
				if(MsgType.equals("MSG")){
					// When logged out, only a toast is shown and no messages are fetched.
					if(mydata.isLoginstatu()==false){
						Toast.makeText(context, "移动公文通提醒您，有新消息到达，请登录查看~", Toast.LENGTH_SHORT).show();
					}else{
						String post_url_getmessage = context.getResources().getString(
								R.string.Server_Addr)
								+ "Message_Servlet";
						new GetNewMessageTask(mydata).execute(mydata.getSid().toString(), mydata.getUserName().toString(), post_url_getmessage);
					}
				}else if(MsgType.equals("ARTICLE")){
					String post_url = context.getResources().getString(
							R.string.Server_Addr)
							+ "GetArticle";
					new GetNewArticleTask(mydata).execute(mydata.getSid().toString(), mydata.getUserName().toString(), post_url);
				}

			}
		}
		// 接收方法调用结果
		else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent
					.getStringExtra("method");
			// The result code is read from the "error_msg" extra and defaults to 0 when absent.
			int errorCode = intent.getIntExtra(
					"error_msg", 0);
			// The content bytes are decoded with the platform default charset before JSON parsing.
			String content = new String(
					intent.getByteArrayExtra("content"));
			
			if (content != null) {
				try {
					JSONObject jo = new JSONObject(content);
					JSONObject response_params = jo.getJSONObject("response_params"); 
					String PushUser_ID = response_params.getString("user_id");
					String Channel_ID = response_params.getString("channel_id");
					// An empty push user id is not sent to the server.
					if(PushUser_ID.equals("")){
						return ;
					}
					MyData mydata =(MyData) context.getApplicationContext() ;
					String post_url = context.getResources().getString(
							R.string.Server_Addr)
							+ "SendPushUserInfo";
					SendPushUserInfoTask sendpushuserinfo = new SendPushUserInfoTask(context);
					sendpushuserinfo.execute(mydata.getSid().toString(), post_url,PushUser_ID,Channel_ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);
		}
		else if (intent
				.getAction()
				.equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			// 通知被点击
			Log.d(TAG, "intent=" + intent.toUri(0));
			Intent aIntent = new Intent();
			// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.setClass(context, MainActivity.class);
			String title = intent.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);			
			String content = intent.getStringExtra("notification_content");
			aIntent.putExtra("notification_content", content);
						
			String extra = intent.getStringExtra("extra_extra_custom_content");
			// The custom content is forwarded under the key "extra", not its original key.
			aIntent.putExtra("extra", extra);	
			
			context.startActivity(aIntent);
		}
	}

	public void showNotification(Context context, int icon, String tickertext,
			String title, String content) {
		Notification notification = new Notification(icon, tickertext,
				System.currentTimeMillis());
		// DEFAULT_ALL adds the default sound, vibration and lights.
		notification.defaults |= Notification.DEFAULT_ALL;
		// 跳转
		PendingIntent pt = PendingIntent.getActivity(context, 0, intent3,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, pt);
		// A fixed id is used, so each call replaces the previously shown notification rather than
		// adding another.
		nm.notify(NOTIFICATION_BASE_NUMBER, notification);
	}
}
