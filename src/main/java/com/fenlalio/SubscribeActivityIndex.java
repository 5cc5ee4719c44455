/*
 * Loads the channel list for the signed-in user and lists the channels whose parent ID equals the
 * user's school number. Tapping one collects its child channels and opens SubScribeSonQun.
 * GetQunListTask posts sid and type to GetQunList off the UI thread. It puts every channel in
 * qunlist, the school-level ones in qunFatherList and the user's subscribed IDs in the static
 * myqun1, then binds qunFatherList to the list view. myqun1 and qunSonList are static so
 * SubScribeSonQun works on the same objects, and onCreate creates both, so it has to run before
 * that activity opens. warn_dailog and SubDo give a confirm-then-subscribe path that updates
 * myqun1 in the background and deletes unsubscribed channels from the local database.
 */
package com.fenlalio;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class SubscribeActivityIndex extends Activity {

	/**
	 * 已订阅频道的id集合
	 */
	public static ArrayList<String> myqun1;
	/**
	 * 频道等级数据集合
	 */
	private ArrayList<HashMap<String, String>> qunlist;

	/**
	 * Application object, cast from getApplicationContext, that supplies sid, user name and school
	 * number and holds the refresh flags.
	 */
	MyData mydata;

	private ListView listview;

	/**
	 * Holds the same map objects as qunlist, filtered to rows whose Father_ID equals the school
	 * number; the list view's positions index this list.
	 */
	private ArrayList<HashMap<String, String>> qunFatherList;

	private String post_url;

	private MyDatabaseHelper mydatabasehelper;

	/**
	 * Opened in onCreate and used by SubDo for deletes.
	 */
	private SQLiteDatabase db;
	/**
	 * 频道等级数据集合，用于加到下一层的集合
	 */
	public static ArrayList<HashMap<String, String>> qunSonList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_index);
		// Each onCreate starts with an empty list, so IDs from earlier loads are dropped until
		// GetQunListTask refills it.
		myqun1 = new ArrayList<String>(); // 已订阅频道id
		mydatabasehelper = new MyDatabaseHelper(this,getResources().getString(R.string.db), null, 1);
		db = mydatabasehelper.getReadableDatabase();
		// 获取应用级别的数据
		mydata = (MyData) getApplicationContext();
		qunlist = new ArrayList<HashMap<String, String>>();
		qunFatherList = new ArrayList<HashMap<String, String>>();
		qunSonList = new ArrayList<HashMap<String, String>>();
		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		post_url = getResources().getString(R.string.Server_Addr)
				+ "GetQunList";// 服务器地址

		listview = (ListView) findViewById(R.id.listView1);
		// Arguments are unpacked in this order by doInBackground; the trailing "1" becomes the
		// type field of the request.
		GetQunListTask getqunlisttask = new GetQunListTask(this);
		getqunlisttask.execute(mydata.getSid().toString(), mydata
				.getUserName().toString(), post_url, "1");

		mRegBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*
		 * 点击父层频道，装载子层频道数据
		 */
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private String tips;

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes qunFatherList because that is the list bound to the
				// adapter.
				String father_id = qunFatherList.get(position).get("Qun_ID");
				Intent iintent = new Intent(getApplicationContext(),
						SubScribeSonQun.class);
				iintent.putExtra("fatherid", qunFatherList.get(position).get(
						"Qun_ID"));
				// The static list is cleared in place rather than replaced, so any adapter already
				// reading that object sees the new rows.
				if (!qunSonList.isEmpty()) { // 先清空数据，然后再重新装载子层数据
					qunSonList.clear();
				}
				// With Father_ID values "5", "7", "5" and father_id "5", the first and third
				// channels end up in qunSonList.
				for (int i = 0; i < qunlist.size(); i++) {
					// 遍历频道数据
					String temp = qunlist.get(i).get("Father_ID");
					// Each map in qunlist has Father_ID, because downloadQunList adds a map only
					// after every field was read.
					if (temp.equals(father_id)) {
						qunSonList.add(qunlist.get(i));
					}
				}
				// SubScribeSonQun's adapter reads the static qunSonList, not this extra.
				iintent.putExtra("sonlist", qunSonList);
				startActivity(iintent);
			}

			private boolean isSubscribed(String qunId) {
				for (int i = 0; i < myqun1.size(); i++) {
					try {
						if (myqun1.get(i).equals(qunId)) {
							return true;
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 确认是否订阅的弹出框
	 * 
	 * @param tips
	 */
	void warn_dailog(String tips, final String ifsub, final String Qun_ID) // 警告对话框
	{
		// 这是一个警告对话框
		new AlertDialog.Builder(this)
				.setTitle("确认")
				.setMessage(tips)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击”是“后的操作
						SubDo subdo = new SubDo(SubscribeActivityIndex.this);
						String post_url = getResources().getString(
								R.string.Server_Addr)
								+ "SubscribeQun";
						// SubDo.SubscribeDo rebuilds the URL and sid itself; only Qun_ID and ifsub
						// from these arguments affect the request.
						subdo.execute(mydata.getSid().toString(), post_url,
								Qun_ID, ifsub);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击”否“后的操作
						dialog.cancel();
					}
				}).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyData mydata = (MyData) getApplicationContext();
		String post_url = getResources().getString(R.string.Server_Addr)
				+ "GetQunList";

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_subscribe, menu);
		return true;
	}

	Button mRegBack;
	/**
	 * Downloads the whole channel list and the user's subscriptions in one request, fills qunlist,
	 * qunFatherList and myqun1 in the background, and binds qunFatherList on the UI thread.
	 */
	public class GetQunListTask extends AsyncTask<String, Integer, String> {
		private String sql1;
		private ProgressDialog bar;
		private SimpleAdapter adapter;

		String sid;

		String post_url;

		private String type;

		public GetQunListTask(Context context) {
			this.context = context;		
		}

		JSONObject jo = null;
		int statu = 0;
		private Context context;
		String warninfo = "";
		private String UserName = "";
		private boolean success = false;
		JSONArray msgarry = null;
		JSONArray myqun = null;

		@Override
		protected String doInBackground(String... arg0) {

			// Each i++ takes the next argument: sid, user name, URL, type.
			int i = 0;
			sid = arg0[i++];
			UserName = arg0[i++];
			post_url = arg0[i++];
			type = arg0[i++];
			downloadQunList();
			return null;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			// The adapter is built only on success; otherwise it stays null and the list view gets
			// no adapter.
			if (success == true) {
				updateview();
				if (qunlist == null) { // 返回值为null
					Toast.makeText(context, "暂无记录", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(context, "获取数据失败" + warninfo,
						Toast.LENGTH_SHORT).show();
			}
			listview.setAdapter(adapter);
			// The dialog closes after the list is bound.
			if (bar != null && bar.isShowing()) {
				bar.cancel();
			}

		}

		@Override
		protected void onPreExecute() {
			bar = new ProgressDialog(context);
			bar.setMessage(" 载入中...");
			bar.show();
		}

		@Override
		protected void onProgressUpdate(Integer... arg0) {

		}

		/**
		 * 下载频道数据
		 */

		private void downloadQunList() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("type", type));
			Url_Post mylogin = new Url_Post(post_url);
			String result = mylogin.GetLoginResult(params);
			// No reply means failure, and the lists stay untouched.
			if (result == null) {
				success = false;
				return;
			}
			// Set before parsing. It is reset to false below when the reply is not JSON or statu is
			// not 111.
			success = true;
			try {
				// 解析JSON
				jo = new JSONObject(result);
				statu = jo.getInt("statu");
				// 处理warn
				Warn mywarn = new Warn(jo);
				warninfo += mywarn.showWarn();
			} catch (JSONException e) {
				e.printStackTrace();
				success = false;
				return;
			}

			// Subscribed IDs become strings, such as [3, 8] to "3" and "8", which match the Qun_ID
			// strings made by Integer.toString.
			try {
				msgarry = jo.getJSONArray("qun");
				myqun = jo.getJSONArray("myqun");
				if (msgarry == null) {
					return;
				}
				// myqun1 is filled before statu is checked, so the IDs are added even when the
				// request is then reported as failed.
				for (int i = 0; i < myqun.length(); i++) {
					myqun1.add(myqun.get(i).toString());
				}
			} catch (JSONException e1) {

				e1.printStackTrace();
			}

			// Any status other than Config.Success stops before any channel is parsed.
			if (statu != Config.Success) {
				success = false;
				return;
			}
			// A channel missing any field throws inside the try and is skipped; the loop carries
			// on with the next one.
			for (int i = 0; i < msgarry.length(); i++) {
				try {
					JSONObject arry = (JSONObject) msgarry.get(i);
					HashMap<String, String> qun1 = new HashMap<String, String>();
					// Numeric fields are stored as decimal strings so they compare with equals
					// against Father_ID and the myqun1 entries.
					qun1.put("Qun_ID", Integer.toString(arry.getInt("qun_ID")));
					qun1.put("Title", arry.getString("title"));
					qun1.put("Qun_Gonggao", arry.getString("qun_Gonggao"));
					qun1.put("Qun_Logo", arry.getString("qun_Logo"));
					qun1.put("CreateDate", arry.getString("createDate"));
					qun1.put("Qun_Num",
							Integer.toString(arry.getInt("qun_Num")));
					qun1.put("Father_ID",
							Integer.toString(arry.getInt("father_ID")));
					qunlist.add(qun1);
					// A channel is top-level when father_ID equals the school number parsed as an
					// int; with school "12", a channel with father_ID 12 is added.
					if (mydata.getSchoolNo() != null) {
						if (arry.getInt("father_ID") == Integer.parseInt(mydata
								.getSchoolNo())) {
							qunFatherList.add(qun1); // 学院层数据
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}

		/**
		 * 创建列表适配器
		 */
		private void updateview() {
			// Maps the Title and Qun_Gonggao keys of each qunFatherList row to the two text views
			// of qunlistitem.
			String[] from = { "Title", "Qun_Gonggao" };
			adapter = new SimpleAdapter(context, qunFatherList,
					R.layout.qunlistitem, from, new int[] { R.id.qun_Title,
							R.id.Qun_Gonggao });
		}
	}

	/**
	 * Same request as SubScribeSonQun.SubDo, but with no row view; it updates myqun1 in
	 * doInBackground and does not touch any member count.
	 */
	public class SubDo extends AsyncTask<String, Integer, String> {
		String sid;
		String post_url;
		String Qun_ID;
		String ifsub;
		JSONObject jo = null;
		int statu = 0;
		private ProgressDialog bar;
		String warninfo = "";
		private Context context;

		public SubDo(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... arg0) {
			sid = arg0[0];
			post_url = arg0[1];
			Qun_ID = arg0[2];
			ifsub = arg0[3];
			SubscribeDo();
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			if (bar != null && bar.isShowing()) {
				bar.cancel();
			}

			if (statu == Config.Success) {
				if (ifsub.equals("1")) {
					Toast.makeText(context, "操作成功,你将接收到该频道的最新消息",
							Toast.LENGTH_SHORT).show();
					mydata.setRefreshMainData(true);
				} else {
					Toast.makeText(context, "操作成功,你取消了该频道",
							Toast.LENGTH_SHORT).show();
					String delQun = "delete from qun where Qun_ID=?";
					try {
						// Deletes the unsubscribed channel with the activity's db and then closes
						// that connection.
						db.execSQL(delQun, new Object[] { Qun_ID });
						mydata.setRefreshMainData(true);
					} catch (Exception e) {
						e.printStackTrace();
					}

					db.close();
				}
			} else if (statu == Config.NeedCheck) {
				Toast.makeText(context, "操作成功,请等待管理员审核通过",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "操作失败，请检查网络" + warninfo,
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			bar = new ProgressDialog(context);
			bar.setMessage(" 载入中...");
			bar.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		void SubscribeDo() {
			// The URL and sid are read again from the context rather than from the execute
			// arguments.
			MyData mydata = (MyData) context.getApplicationContext();
			String post_url = context.getResources().getString(
					R.string.Server_Addr)
					+ "SubscribeQun";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", ifsub));
			params.add(new BasicNameValuePair("qunid", Qun_ID));
			params.add(new BasicNameValuePair("sid", mydata.getSid()));
			Url_Post mylogin = new Url_Post(post_url);
			String result = mylogin.GetLoginResult(params);
			if (result != null) {
				try {
					jo = new JSONObject(result);
					statu = jo.getInt("statu");
					// 处理warn
					Warn mywarn = new Warn(jo);
					warninfo += mywarn.showWarn();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On success the shared myqun1 is changed here, in the background thread.
				if (statu == Config.Success) {
					if (ifsub.equals("1")) {
						myqun1.add(Qun_ID);
					} else if (ifsub.equals("0")) {
						myqun1.remove(Qun_ID);
					}
				}
			}
		}

	}
}
