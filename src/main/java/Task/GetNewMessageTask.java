/*
 * Fetches chat messages newer than the highest stored Message_ID for a user and inserts them into
 * the local message_list table. If any arrived, it shows a status-bar notification that opens
 * MsgSend for the last sender. doInBackground opens the database and runs downloadMessage.
 * onPostExecute closes the database and helper, then builds intent3 and nm before calling
 * showNotification, which needs both.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ExpandableListView;

import com.fenlalio.MsgSend;
import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewMessageTask extends AsyncTask<String, Integer, String> {
	ExpandableListView expandablelistview;
	private SQLiteDatabase db;
	private MyDatabaseHelper mydatabasehelper;
	String post_url;
	String url_child;
	String warninfo; // 错误信息
	JSONObject jo = null; // json对象
	int statu = 0;;
	private String sql1;
	private String UserName = "";
	private boolean showNotification = false;// 是否显示通知
	private NotificationManager nm;// 状态栏通知消息
	private Intent intent3 = null;
	String sid;
	private Context context;

	public GetNewMessageTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... args) {

		// Same positional order as the article task: sid, then user name, then the URL to post to.
		sid = args[0];
		post_url = args[2];
		UserName = args[1];

		sql1 = "";
		mydatabasehelper = new MyDatabaseHelper(context, 
		context.getResources().getString(R.string.db), null, 1);
		db = mydatabasehelper.getReadableDatabase();

		downloadMessage();

		return null;
	}

	// 任务被取消
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// 任务被完成
	@Override
	protected void onPostExecute(String result) {

		db.close();
		mydatabasehelper.close();
		if (showNotification) {
			intent3 = new Intent(context, MsgSend.class);
			// The sender's user_ID from the last message read is passed to MsgSend as the fid
			// extra.
			intent3.putExtra("fid", push_User_ID);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent3.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			showNotification(context, me.maxwin.R.drawable.ic_launcher,push_TrueName + ":" + push_MsgContent, push_TrueName,push_MsgContent);
		}

	}

	// 任务开始
	@Override
	protected void onPreExecute() {

	}

	// 任务更新
	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	private String push_User_ID;
	private String push_TrueName;
	private String push_MsgContent;

	private void downloadMessage() {
		String warninfo = "";
		// Sent as-is only if the cursor yields no rows; otherwise replaced by the value of the
		// last row read.
		int newestid = 100000;// 最新消息ID

		// Reassigns db to a handle from the same helper that doInBackground already opened.
		db = mydatabasehelper.getReadableDatabase();

		String sql = "select  Max(Message_ID) from message_list where UserName =?";

		Cursor position = db.rawQuery(sql, new String[] { String.valueOf(UserName) });

		while (position.moveToNext()) {
			newestid = position.getInt(0);
		}
		position.close();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("action", "1"));
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("newestid", Integer.toString(newestid)));

		int statu = 0;

		Url_Post mylogin = new Url_Post(post_url);
		String result = mylogin.GetLoginResult(params);

		try {
			// 将获取到的消息列表Json数据包进行解析
			jo = new JSONObject(result);
			statu = jo.getInt("statu");
			Warn mywarn = new Warn(jo);
			warninfo += mywarn.showWarn();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (statu == Config.Success) {
			try {
				JSONArray msgarry = jo.getJSONArray("message");
				if (msgarry == null) {
					return;
				}

				// The whole loop shares one try, so a bad key in any entry stops processing there;
				// rows already inserted remain.
				for (int i = 0; i < msgarry.length(); i++) {

					JSONObject arry = (JSONObject) msgarry.get(i);
					sql1 = "insert into message_list(UserName,Message_ID,User_ID,Friend_ID,Content,Is_Readed,SendTime,NickName,TrueName,Belongs)";
					// Belongs is always stored as '0'; the nine other columns are bound from the
					// entry in the order of bindArgs.
					sql1 += "values(?,?,?,?,?,?,?,?,?,'0')";
					Object[] bindArgs = new Object[] {
							String.valueOf(UserName),
							arry.getInt("message_ID"),
							arry.getInt("user_ID"),
							arry.getInt("friend_ID"),
							arry.getString("content"),
							arry.getInt("is_Readed"),
							arry.getString("sendTime"),
							arry.getString("nickName"),
							arry.getString("trueName") };

					// The push fields and showNotification are set before the insert, and each
					// entry overwrites them, so the notification shows the last message read.
					push_TrueName = arry.getString("trueName");
					push_User_ID = arry.getString("user_ID");
					push_MsgContent = arry.getString("content");
					showNotification = true;

					db.execSQL(sql1, bindArgs);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Closed here only on the success path; onPostExecute closes db and the helper in
			// every case.
			db.close();

		}
	}

	/**
	 * 创建通知
	 */
	public void showNotification(Context context, int icon, String tickertext,String title, String content) {
		Notification n = new Notification(icon, tickertext, System.currentTimeMillis());
		n.defaults = Notification.DEFAULT_ALL;
		n.flags = Notification.FLAG_AUTO_CANCEL;// 点击后消失
		PendingIntent pt = PendingIntent.getActivity(context, 0, intent3,PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, title, content, pt);
		// Id 11 keeps message notifications apart from article notifications, which use 10; a
		// later message replaces the earlier one.
		nm.notify(NOTIFICATION_BASE_NUMBER, n);
	}

	static int NOTIFICATION_BASE_NUMBER = 11;

}
