/*
 * Shows the logged-in user's articles for one group (Qun_ID) and refreshes them from the server.
 * onCreate fills the shared data list from the local article table, newest PubTime first, and
 * binds it to the list. onStart then runs GetAllArticleTask, which asks the server for articles
 * above the highest stored Article_ID and inserts them. It raises a notification for the last
 * inserted article and rebuilds data and the adapter from the table. Tapping a row opens
 * ArticleShow with that row's Article_ID; Home and Back post a notification through
 * SetNotification and kill the process.
 */
package com.fenlalio;

import Config.Config;
import Model.SetNotification;

import Warn.Warn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleList extends Activity {
	private SQLiteDatabase db;
	private MyDatabaseHelper mydatabasehelper;
	private Button mRegBack;
	MyData mydata;
	SharedPreferences sp;
	/**
	 * Backing list for the adapter, one map per article row. The task's updateview clears and
	 * refills this same list, so row positions always match the last query.
	 */
	ArrayList<HashMap<String, Object>> data;
	private String Qun_ID;
	/**
	 * Fixed notification id used for every new-article notification, so each one replaces the
	 * previous one instead of stacking.
	 */
	static int NOTIFICATION_BASE_NUMBER=10;

	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		Intent intent = this.getIntent();
		// The starting Intent must carry extras with a "Qun_ID" string; it filters both list
		// queries.
		Qun_ID = intent.getExtras().getString("Qun_ID");

		ListView listview = (ListView) findViewById(R.id.ArticleListView);
	

		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		// 得到SharedPreferences的实例，当前文件为userInfo
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		
		// 打开或者创建数据库
		mydatabasehelper = new MyDatabaseHelper(this, getResources().getString(
				R.string.db), null, 1);

		db = mydatabasehelper.getReadableDatabase();
		mydata = (MyData) getApplicationContext();

		String[] from = { "Qun_Title", "Title", "Abstract", "PubTime" };
		int[] to = { R.id.Department, R.id.ArticleTitle, R.id.Content,R.id.UpdateTime };
		// 数据库处理
		data = new ArrayList<HashMap<String, Object>>();

		String sql = "select  Article_ID,Qun_Title,Title,Abstract,PubTime from article where UserName=?"
				+ " and Qun_ID = ?"
				+ " order by PubTime DESC";
		// Both parameters are bound as strings, so a null user name or group becomes the text
		// "null" rather than SQL NULL.
		Cursor position = db.rawQuery(sql, new String[] {
				String.valueOf(mydata.getUserName()), String.valueOf(Qun_ID) });
		if (position.getCount() != 0) {

			while (position.moveToNext()) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				// A group title such as X is shown as "[X]"; a NULL column gives an empty label.
				map.put("Qun_Title", position.getString(1) != null ? "["
						+ position.getString(1) + "]" : "");
				map.put("Title", position.getString(2).toString());
				map.put("Abstract", position.getString(3).toString());
				map.put("PubTime", position.getString(4).toString());
				map.put("Article_ID", position.getString(0).toString());
				data.add(map);
			}
		}
		position.close();

		// The first load closes its database here; onStart and the task each open their own.
		db.close();
		mydatabasehelper.close();

		// 创建一个SimpleAdapter
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.articleitem, from, to);
		// 为ListView设置Adapter
		listview.setAdapter(adapter);
		
		
		// 获取所有文章
		String url_allarticle = getResources().getString(R.string.Server_Addr)
				+ "GetArticle";

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes data directly, valid because data is the adapter's list in
				// the same order.
				Intent intent = new Intent(ArticleList.this,
						ArticleShow.class);
				// 将Article_ID传入显示界面
				intent.putExtra("Article_ID",
						(String) data.get(position).get("Article_ID"));
				// 将Intent传递给Activity
				startActivity(intent);
			}

		});

		mRegBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}

		});

	}

	public void onStart() {
		super.onStart();
		mydatabasehelper = new MyDatabaseHelper(this,
				getResources().getString(R.string.db), null, 1);
		db = mydatabasehelper.getReadableDatabase();
		mydata = (MyData) getApplicationContext();
		String url_allarticle = getResources().getString(R.string.Server_Addr)
				+ "GetArticle";
		// A logged-out session ends the process before any server request is made.
		if (!mydata.isLoginstatu())
			System.exit(0);

		// Passing true when rows were loaded suppresses the task's progress dialog, so it appears
		// only for an empty list.
		GetAllArticleTask getallarticletask = new GetAllArticleTask(this,
				data.size() > 0 ? true : false);
		// The order sid, user name, URL matches doInBackground's reads of params[0], params[2] and
		// params[1].
		getallarticletask.execute(mydata.getSid().toString(), mydata
				.getUserName().toString(), url_allarticle);
       
		db.close();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Home and Back both post the SetNotification notification and then kill this process.
		// Only other keys reach the super call in practice.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			SetNotification setnotification = new SetNotification(this);
			setnotification.setNotificationDo();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SetNotification setnotification = new SetNotification(this);
			setnotification.setNotificationDo();
			android.os.Process.killProcess(android.os.Process.myPid());
		
	}
		if (keyCode == KeyEvent.KEYCODE_MENU)
			dialog();

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Confirm posts the same notification as Home or Back, then only finishes this activity rather
	 * than killing the process. Cancel just dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("最小化？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SetNotification setnotification = new SetNotification(ArticleList.this);
				setnotification.setNotificationDo();
				
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Runs downloadArticle off the UI thread, then does every view and notification step in
	 * onPostExecute. It opens its own helper and database, which shadow the activity's fields.
	 */
	public class GetAllArticleTask extends AsyncTask<String, Integer, String> {

		private Context context;

		private ProgressDialog bar;
		private SimpleAdapter adapter;
		private ListView listview;
		private SQLiteDatabase db;
		private MyDatabaseHelper mydatabasehelper;
		ExpandableListView expandablelistview;
		private String sql1;
		private String sql3;
		JSONObject jo = null;
		int statu = 0;
		private String UserName = "";
		String result2;
		String sid;
		String url_allarticle;
		String url_child;
		String warninfo;
		private int newestid;
		/**
		 * True when the list already had rows. It then skips the progress dialog.
		 */
		private boolean notNull;
		public  Intent intent3;
		private boolean newartilce = false;
		private String push_Article_ID,push_Qun_Title,push_Article_Title;
		/**
		 * Set on the background thread by downloadArticle and read on the UI thread in
		 * onPostExecute.
		 */
		boolean showNotification = false;
		public NotificationManager nm;

		public GetAllArticleTask(Context context, boolean notNull) {
			this.context = context;
			this.notNull = notNull;
		}

		@Override
		protected String doInBackground(String... params) {

			sid = params[0];
			url_allarticle = params[2];
			UserName = params[1];
			sql1 = "00";
			mydatabasehelper = new MyDatabaseHelper(context, context
					.getResources().getString(R.string.db), null, 1);
			db = mydatabasehelper.getReadableDatabase();

			downloadArticle();// 处理 所有文章

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			
			// bar exists only when onPreExecute created it, that is, when notNull was false.
			if (bar != null && bar.isShowing()) {
				bar.cancel(); // 让进度条消失
			}
	
			// The push fields hold the last array element that was inserted and parsed, so only
			// that article gets a notification.
			if (showNotification) {

				// 定义Notification的各种属性
			   intent3 = new Intent(context, ArticleShow.class);
			   
			// 将Article_ID传入显示界面
				intent3.putExtra("Article_ID",push_Article_ID);
				 //FLAG_ACTIVITY_CLEAR_TOP 如果设置，并且这个Activity已经运行在当前任务中，那么所有在它之上的Activity都要被结束，使得这个Activity处于栈的顶部。
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				  intent3.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				nm = (NotificationManager) context
						.getSystemService(NOTIFICATION_SERVICE);

				showNotification(context, R.drawable.ic_launcher, push_Qun_Title
						+ ":" + push_Article_Title, push_Qun_Title,
						push_Article_Title);

			}
           //获取文章信息
			if (result2 != null && statu == Config.Success)
			   {
				}
			else {
				
				// Shown when there was no response or the status was not Config.Success, including
				// when the status could not be parsed.
				Toast.makeText(context, "获取文章失败" + warninfo, Toast.LENGTH_SHORT)
						.show();
	
		}

			// 为ListView设置Adapter
			listview = (ListView) ((Activity) context)
					.findViewById(R.id.ArticleListView);
			// updateview refills the list the shown adapter reads, so it runs here on the UI thread.
			updateview(UserName);
			// updateview builds a new adapter over the refilled data, so it must be set again
			// here.
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			db.close();
			mydatabasehelper.close();
		}

		@Override
		protected void onPreExecute() {
			if (!notNull) {
				bar = new ProgressDialog(context);
				bar.setMessage(" 载入中...");
				bar.show();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		private void downloadArticle() {

			// The highest stored id for this user, across all groups, is the cutoff sent to the
			// server. For example, with stored ids up to 57 the request carries newestid=57.
			String sql = "select  Max(Article_ID) from article where UserName=?";
			Cursor position = db.rawQuery(sql, new String[] { String.valueOf(UserName) });
			while (position.moveToNext()) {
				newestid = position.getInt(0);
			}
			position.close();

			// 向服务器请求新文章
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			Url_Post mylogin = new Url_Post(url_allarticle);
			params.add(new BasicNameValuePair("newestid", Integer
					.toString(newestid)));
			result2 = mylogin.GetLoginResult(params);

			if (result2 != null) {
				try {

					jo = new JSONObject(result2);
					statu = jo.getInt("statu");

					// Warning text from the response is appended to warninfo for the failure
					// toast.
					Warn mywarn = new Warn(jo);
					warninfo = warninfo + mywarn.showWarn();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any status other than Config.Success finishes the hosting activity.
				if (statu == Config.Success) {
					JSONArray msgarry;
					try {
						msgarry = jo.getJSONArray("allarticle");
						if (msgarry != null) {
						}
						else
							return;
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					
					// An empty array means nothing newer exists. Nothing is inserted and no
					// notification is raised.
					if (msgarry.length() <= 0) {
						newartilce = false;
					} else {
						// 创建插入SQL语句
						newartilce = true;
						for (int i = 0; i < msgarry.length(); i++) {
							JSONObject arry;
							try {
								arry = (JSONObject) msgarry.get(i);

								// Each row is stored with Is_Readed '0'. Numeric ids come in as
								// JSON ints and are stored as their string form.
								sql1 = "insert into article(UserName,Article_ID ,Title ,PubTime , Abstract  ,Content ,Author ,ComeFrom ,Qun_ID ,Qun_Title ,Sort_ID ,Sort_Title,Is_Readed )";

								sql1 += "values(?,?,?,?,?,?,";
								sql1 += "?,?,?,?,?,?,'0')";

								db.execSQL(sql1, new Object[] {
										UserName,
										String.valueOf(arry.getInt("article_ID")),
										arry.getString("title"),
										arry.getString("pubTime"),
										arry.getString("abstract"),
										arry.getString("content"),
										arry.getString("author"),
										arry.getString("comeFrom"),
										String.valueOf(arry.getInt("qun_ID")),
										arry.getString("qun_Title"),
										String.valueOf(arry.getInt("sort_ID")),
										arry.getString("sort_Title") });
								
								
								
								// Overwritten on every element, so after the loop these describe
								// the last article that got this far.
								push_Article_ID=arry.getString("article_ID");
								push_Qun_Title=arry.getString("qun_Title");
								push_Article_Title=arry.getString("title");
								showNotification = true;


							} catch (JSONException e) {
								// A malformed element is skipped and the loop goes on. Any insert
								// already made for it stays.
								e.printStackTrace();
							}

						}

					}

				} else {

					((Activity) context).finish();
				}

			}

		}

		/**
		 * Re-runs the same query as onCreate, including the Qun_ID filter, against the task's
		 * database, replacing the shared list's contents. It closes the database and helper
		 * afterwards.
		 */
		private void updateview(String MyUserName) {

			data.clear();

			String[] from = { "Qun_Title", "Title", "Abstract", "PubTime" };
			int[] to = { R.id.Department, R.id.ArticleTitle, R.id.Content,R.id.UpdateTime };
			// 数据库处理

			sql3 = "select  Article_ID,Qun_Title,Title,Abstract,PubTime from article where UserName=?"
					+ " and Qun_ID = ?"
					+ "  order by PubTime DESC";
			Cursor position = db.rawQuery(sql3, new String[] {
					String.valueOf(MyUserName), String.valueOf(Qun_ID) });
			if (position.getCount() != 0) {

				while (position.moveToNext()) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Qun_Title", position.getString(1) != null ? "["
							+ position.getString(1) + "]" : "");
					map.put("Title", position.getString(2).toString());
					map.put("Abstract", position.getString(3).toString());
					map.put("PubTime", position.getString(4).toString());
					map.put("Article_ID", position.getString(0).toString());
					data.add(map);
				}
			}

			// 创建一个SimpleAdapter
			adapter = new SimpleAdapter(context, data, R.layout.articleitem,
					from, to);
			db.close();
			mydatabasehelper.close();
		}

		public void showNotification(Context context, int icon,
				String tickertext, String title, String content) {
			Notification notification = new Notification(icon, tickertext,
					System.currentTimeMillis());// 第一个参数为图标，第二个为提示信息，第三个为状态随时间更改。
			// 默认的 Notification.defaults 属性, 会使用当前透明度的颜色灯 (LED), 当前的 Notification 声音, 震动, 或者会同时使用三个
			notification.defaults = Notification.DEFAULT_ALL;

			// FLAG_AUTO_CANCEL: Notification 会在点击后自动清除
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so the tap opens the newest Article_ID.
			PendingIntent pt = PendingIntent.getActivity(context, 0, intent3,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, content, pt);

			// 第二个参数是表示的是notification的ID，如果我们需要多次更新它的话就要保证ID的唯一性
			nm.notify(NOTIFICATION_BASE_NUMBER, notification);
		}

	}

}
