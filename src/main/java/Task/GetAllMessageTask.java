/*
 * Syncs and shows the user's incoming messages. doInBackground asks the server for messages newer
 * than the largest Message_ID stored for this UserName and inserts each into the local
 * message_list table. onPostExecute then posts a notification for the last new message, rebuilds
 * the list with the newest message per sender and wires clicks to open MsgSend. The push_ fields,
 * intent3 and the database handles carry state from the background step to the UI step; the
 * context must be an Activity, with MyData as its application, holding a listViewMsg view.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenlalio.MsgSend;
import com.fenlalio.MyData;
import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求消息线程
 */
public class GetAllMessageTask extends AsyncTask<String, Integer, String> {
	String sid;
	String post_url;
	String url_child;
	String warninfo;
	JSONObject jo = null;
	int statu = 0;
	ExpandableListView expandablelistview;
	private ProgressDialog bar;
	//头像保存路径
	private String photopath;
	private boolean notNull;
	private SQLiteDatabase db;
	private MyDatabaseHelper mydatabasehelper;
	private Context context;
	private ArrayList<HashMap<String, Object>> data ;
	private String sql1,sql3;
	private String UserName="";
	private Intent intent3;  //新消息
	private SimpleAdapter adapter;  
	private ListView listview;
	private MyData mydata;
	private ArrayList<HashMap<String, Object>> list;
	private NotificationManager nm; 
	static int NOTIFICATION_BASE_NUMBER=11;
	private String push_TrueName;  //消息人姓名
	private String push_MsgContent;  //消息人最后的消息
	private String push_User_ID;
	private boolean showNotification=false;

	/**
	 * Passing notNull as true suppresses the progress dialog and leaves bar null.
	 */
	public GetAllMessageTask(Context context, boolean notNull) {
		this.context=context;
		this.notNull = notNull;
		photopath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getResources().getString(R.string.PhotoPath);
		mydata=(MyData) context.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... params) {
		// Parameter order is sid, UserName, then the post URL; the URL is the third value, not the
		// second.
		sid = params[0];
		post_url= params[2];
		UserName=params[1];
		sql1="";
		mydatabasehelper = new MyDatabaseHelper(context,
				context.getResources().getString(R.string.db), null, 1);
		db=mydatabasehelper.getReadableDatabase();
		downloadMessage();
		return null;
	}

	@Override
	protected void onPreExecute() {
		// 显示加载进度缓冲
		if(!notNull){
			bar = new ProgressDialog(context);
			bar.setMessage(" 载入中...");
			bar.show();	
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// bar stays null when notNull was true, hence the null check.
		if (bar!=null&&bar.isShowing()) {
			bar.cancel();
			}
		
		// intent3 and nm must be set before showNotification, which reads both fields instead of
		// taking them as arguments.
		if(showNotification){
			 intent3 = new Intent(context, MsgSend.class);
			 intent3.putExtra("fid", push_User_ID);		 
			 intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 intent3.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			 nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		 
			 showNotification(context, me.maxwin.R.drawable.ic_launcher, push_TrueName + ":"+ push_MsgContent, push_TrueName, push_MsgContent);
		}

		// updateView needs listview assigned first, since it ends by setting the adapter on it.
		listview = (ListView) ((Activity) context).findViewById(R.id.listViewMsg);
		updateView();
		//设置onItemClick
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent intent = new Intent(context,
							MsgSend.class);
					// 传递FriendID
					intent.putExtra("fid", list.get(arg2).get("Friend_ID").toString());
					intent.putExtra("FriendName", list.get(arg2).get("Name").toString());
					context.startActivity(intent);
			}
		});
		
		db.close();
		mydatabasehelper.close();			

	}
	
	/**
	 * 下载消息
	 */
	private void downloadMessage(){
		//获取本地newest的ID
		String warninfo="";
		// MAX() over no matching rows still returns one row holding NULL, so the loop runs once
		// and this default is replaced by whatever getInt yields for that NULL.
		int newestid=100000;
		
		db=mydatabasehelper.getReadableDatabase();
		String sql="select  Max(Message_ID) from message_list where UserName =?";
		Cursor position =db.rawQuery(sql, new String[] {UserName}); 
		while (position.moveToNext()) {
			newestid=position.getInt(0);
		}

		// 发送的数据 action sid newestid
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//1为请求消息列表
		params.add(new BasicNameValuePair("action", "1"));
		params.add(new BasicNameValuePair("sid", sid));
		// Sending the newest stored ID lets the server return only messages after it.
		params.add(new BasicNameValuePair("newestid", Integer.toString(newestid)));
		
		Url_Post mylogin = new Url_Post(post_url);
		String result = mylogin.GetLoginResult(params);

		// A null reply skips both parsing and inserts, so the list is rebuilt from local rows
		// only.
		if (result!=null) {
			try {
				jo = new JSONObject(result);
				statu=jo.getInt("statu");
			
				Warn mywarn = new Warn(jo);				
				warninfo=warninfo+mywarn.showWarn();
							
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (statu ==Config.Success) {
				// 解析JSONarray数组
				ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();

				try {
					JSONArray msgarry = jo.getJSONArray("message");
					if(msgarry==null){
						return;
					}
					// Each element is inserted, and the push_ fields are overwritten on every
					// pass, so after the loop they describe only the last message: with three new
					// messages, the notification shows the third one's name and content.
					for (int j = 0; j < msgarry.length(); j++) {
						JSONObject arry = (JSONObject) msgarry.get(j);
					String sql1 = "insert into message_list(UserName,Message_ID,User_ID,Friend_ID,Content,Is_Readed,SendTime,NickName,TrueName,Belongs)";		
					String sql2 = "values(?,?,?,?,?,?,?,?,?,'0')";
					
					//记录新消息
					
					push_TrueName=arry.getString("trueName");
					push_User_ID=arry.getString("user_ID");
					push_MsgContent=arry.getString("content");
					showNotification=true;

					String sql3 = sql1 + sql2;	
					// Bind values follow the column list in order; the UserName column scopes rows
					// to the local account, and Belongs is always written as '0'.
					db.execSQL(sql3, new Object[] {UserName,
							 arry.getInt("message_ID"),
							 arry.getInt("user_ID"),
							 arry.getInt("friend_ID"),
							 arry.getString("content"),
							 arry.getInt("is_Readed"),
							 arry.getString("sendTime"),
							 arry.getString("nickName"),
							 arry.getString("trueName")});
				}
				} catch (JSONException e) {
					// No transaction wraps the loop, so rows inserted before a malformed element
					// stay in the table.
					e.printStackTrace();
				}
				db.close();
			}
		}	
	
		
	}
	
	//刷新视图
	void updateView(){
		//读取数据库，生成Message列表
				db=mydatabasehelper.getReadableDatabase();		
				
				
				//消息表
				String sql = "select TrueName,Content,SendTime,Friend_ID,User_ID from message_list where UserName=? and Friend_ID =? order by SendTime DESC ";//order by SendTime DESC 降序						
				// Only rows whose Friend_ID equals the current user's uid are read, that is,
				// messages addressed to this user, newest SendTime first.
				Cursor position =db.rawQuery(sql, new String[] {UserName, String.valueOf(mydata.getUid())}); 
				//数据源
				list = new ArrayList<HashMap<String, Object>>();
				
				ArrayList <String>alluser=new ArrayList<String>();
				
				HashMap<String, Object> map;
				
				while (position.moveToNext()) {
					// Rows are deduplicated on column 4 (User_ID), keeping only the first, newest
					// row per sender: rows from sender 5 at 10:02, sender 7 at 10:01 and sender 5
					// at 09:00 give two entries, 5 then 7.
					if(!alluser.contains(position.getString(4))){
						map = new HashMap<String, Object>();
						map.put("img", R.drawable.img_12);
						map.put("Name",position.getString(0).toString()==null?"":position.getString(0).toString());
						map.put("Content",position.getString(1).toString());
						map.put("SendTime", position.getString(2).toString());
						// Key names are crossed with the columns: User_ID takes the Friend_ID
						// column and Friend_ID takes the User_ID column.
						map.put("User_ID",position.getString(3));
						map.put("Friend_ID", position.getString(4));	
						map.put("Photo", photopath+""+position.getString(4)+".jpg");						
						list.add(map);
						alluser.add(position.getString(4));
					}
				}
				
				//关闭数据库
				mydatabasehelper.close();
				db.close();
				
				// from and the view-ID array pair up by index; the img key is put in each map but
				// not bound.
				String[] from = {"Name","Content","SendTime", "Photo" };
				// listitem中的view控件id
				SimpleAdapter adapter = new SimpleAdapter(context, list,
						R.layout.msglistitem, from, new int[] {R.id.Name, R.id.Content,R.id.SendTime, R.id.msgphoto }) {
					//重写adapter,给Imageview传递文件地址，进行加载
					@Override
					public void setViewImage(ImageView v, String value) {
						// SimpleAdapter passes string values bound to an ImageView through
						// setViewImage; this override reads the value as a file path for msgphoto
						// and does nothing for other ImageViews.
						if (v.getId() == R.id.msgphoto) {
							File file = new File(value);
							// A missing file shows the default photo drawable; otherwise the file
							// is decoded at full size on the UI thread.
							if (!file.exists() && value!=null) {
								v.setImageResource(R.drawable.photo);
							} else {
								Bitmap bitmap = BitmapFactory.decodeFile(value);
								v.setImageBitmap(bitmap);
							}
						}
					}
				};
				listview.setAdapter(adapter);
		
	}
	
	/**
	 * 显示通知
	 * @param context
	 * @param drawableId
	 * @param tickertext
	 * @param title
	 * @param content
	 */
	public void showNotification(Context context, int drawableId,
			String tickertext, String title, String content) {
		// The fixed ID 11 replaces any earlier message notification, and FLAG_UPDATE_CURRENT
		// refreshes the PendingIntent's extras so a tap opens the latest sender.
		Notification notification = new Notification(drawableId, tickertext,
				System.currentTimeMillis());
		// 默认的提示声音、闪光、震动
		notification.defaults = Notification.DEFAULT_ALL;
		// 点击后自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pt = PendingIntent.getActivity(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, pt);
		nm.notify(NOTIFICATION_BASE_NUMBER, notification);
	}

}
