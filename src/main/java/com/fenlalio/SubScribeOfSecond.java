/*
 * Shows the second-level channels under a first-level channel passed in by the launching intent,
 * and lets the user subscribe to or unsubscribe from each one. onCreate starts
 * GetSecondQunListTask, which posts to the server and fills qunList, URLS, msgarry and the
 * subscribed-id list myqun1, then binds LoaderAdapterOfSecond. Scrolling to the end of a list with
 * at least seven rows arms one more load. When scrolling stops, GetSecondQunFlashListTask appends
 * rows and rebinds with LoaderAdapterOfSecondFresh, so it relies on msgarry and URLS from the
 * first load. SubDo sends a subscribe or unsubscribe request for one row and updates myqun1, that
 * row's count and the local database.
 */
package com.fenlalio;

import Config.Config;
import Adapter.LoaderAdapterOfSecond;
import Adapter.LoaderAdapterOfSecondFresh;

import Util.JSON;

import Warn.Warn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubScribeOfSecond extends Activity {

	TextView subscribOfSecond;
	private Button clickbutton;
	private ListView listview;
	private String post_url;
	private String post_flash_url;
	private String logo_url;
	/**
	 * One map per shown channel, keyed Qun_ID, Title, Qun_Gonggao, CreateDate, Qun_Num and
	 * Father_ID. Adapters read it and SubDo indexes it by row position.
	 */
	private ArrayList<HashMap<String, String>> qunList;
	private MyDatabaseHelper mydatabasehelper;
	private SQLiteDatabase db;
	MyData mydata;
	/**
	 * Ids of the channels the user subscribes to, as strings. It is static, is rebuilt in
	 * onCreate, and SubDo changes it from its background thread.
	 */
	public static ArrayList<String> myqun1;
	private int mypostion = 0;
	/**
	 * Set to 1 when the end of the list is reached; the next idle scroll consumes it and starts a
	 * load.
	 */
	int flashFlag = 0;
	/**
	 * Once true, reaching the end no longer arms flashFlag, so at most one extra load runs per
	 * activity instance.
	 */
	boolean endFlash = false;

	/**
	 * The secondQun array from the first load; the extra load joins its own rows after these.
	 */
	JSONArray msgarry = null;
	/** the logo addresses of msgarry's rows, set with it */
	String[] URLS;
	int subFlag;

	/**
	 * Sent as fatherIdOfFirst by the first load and as fatherId by the extra load.
	 */
	String fatherIdOfFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_scribe_of_second);

		subscribOfSecond = (TextView) findViewById(R.id.textViewOfSecond);

		clickbutton = (Button) findViewById(R.id.button_subornot);

		listview = (ListView) findViewById(R.id.listViewOfSecond);
		myqun1 = new ArrayList<String>();
		qunList = new ArrayList<HashMap<String, String>>();

		mydatabasehelper = new MyDatabaseHelper(this, getResources().getString(R.string.db), null, 1);
		// This helper and database are handed to both adapters.
		db = mydatabasehelper.getReadableDatabase();

		mydata = (MyData) getApplicationContext();

		post_url = getResources().getString(R.string.Server_Addr) + "GetSecondQunList";
		post_flash_url = getResources().getString(R.string.Server_Addr) + "GetSecondFlashQunList";
		logo_url = getResources().getString(R.string.Server_Addr) + "Manage/";
		Bundle bundle = getIntent().getExtras();
		// getExtras() must return extras carrying fatherid and qunTitle, or these lines fail.
		fatherIdOfFirst = bundle.getString("fatherid");

		String fatherTitle = bundle.getString("qunTitle");
		subscribOfSecond.setText(fatherTitle);

		// 取得我订阅的二级频道
		GetSecondQunListTask getqunlisttask = new GetSecondQunListTask(SubScribeOfSecond.this);
		// The argument order (session id, user name, address, type "1") matches the indices read
		// in doInBackground.
		getqunlisttask.execute(mydata.getSid().toString(), mydata.getUserName().toString(), post_url, "1");

		// 绑定scroll监听器
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Waiting for the idle state means a fling to the bottom starts one request, not
				// one per onScroll callback.
				if (scrollState == SCROLL_STATE_IDLE) {
					switch (flashFlag) {
					case 1:
						try {

							getSecondFlashScribe();

						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}

				}
			}

			private void getSecondFlashScribe() {
				// 刷新订阅新频道。
				GetSecondQunFlashListTask getqunlisttask = new GetSecondQunFlashListTask(getApplicationContext(), fatherIdOfFirst);
				getqunlisttask.execute(mydata.getSid().toString(), mydata.getUserName().toString(), post_flash_url, "1");
				// The flag is cleared and endFlash set as soon as the task starts, before it
				// finishes, so a failed load is not retried.
				flashFlag = 0;
				endFlash = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// For example, first 6 plus 4 visible equals a total of 10, so the end is reached
				// and flashFlag is armed; 3 plus 4 against 10 is not. Lists under 7 rows never arm
				// it.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (totalItemCount < 7) {

					} else {
						if (!endFlash)
							flashFlag = 1;

					}

				}
			}
		});

		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		mRegBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SubScribeOfSecond.this.finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sub_scribe_of_second, menu);
		return true;
	}

	/**
	 * Runs the first load of this channel's children behind a progress dialog, then binds the list
	 * on the UI thread.
	 */
	public class GetSecondQunListTask extends AsyncTask<String, Integer, String> {
		String sid;
		String post_url;
		private String type;
		private String sql1;
		JSONObject jo = null;
		int statu = 0;
		private String UserName = "";
		String warninfo = "";
		/**
		 * Cleared when the reply is missing, is not JSON, or has a non-success status; it picks
		 * between building the adapter and the failure toast.
		 */
		private boolean success = false;
		JSONArray myqun = null;
		private ProgressDialog bar;
		private LoaderAdapterOfSecond adapter;

		private Context context;

		public GetSecondQunListTask(Context context) {
			this.context = context;

		}

		// 后台运行之前被调用，仅在UI线程执行。由于执行一些初始化操作
		protected void onPreExecute() {
			// A ProgressDialog needs a window, so the context passed in is the activity.
			bar = new ProgressDialog(context);
			bar.setMessage(" 载入中...");
			bar.show();
		}

		// 后台运行，在子线程里执行的，因此不可以执行有关UI的操作
		@Override
		protected String doInBackground(String... params) {
			sid = params[0];
			UserName = params[1];
			post_url = params[2];
			type = params[3];
			downloadFirstQunList();
			return null;
		}



		private void downloadFirstQunList() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("type", type));
			// Unlike the extra load, this request names the parent id parameter fatherIdOfFirst.
			params.add(new BasicNameValuePair("fatherIdOfFirst", fatherIdOfFirst));

			Url_Post mylogin = new Url_Post(post_url);
			String result = mylogin.GetLoginResult(params);

			// A null result, or one that is not JSON, means the request produced nothing. A failure
			// toast is shown and no adapter is built.
			if (result == null) {
				success = false;
			} else {
				success = true;
				try {
					jo = new JSONObject(result);
					statu = jo.getInt("statu");
					Warn mywarn = new Warn(jo);
					warninfo = warninfo + mywarn.showWarn();
				} catch (JSONException e) {

					e.printStackTrace();
					success = false;
					return;
				}

				try {
					msgarry = jo.getJSONArray("secondQun");

					// The server's list of subscribed ids is added to myqun1, which adapters and
					// SubDo share.
					myqun = jo.getJSONArray("myqun");
					if (msgarry == null)
						return;

					for (int i = 0; i < myqun.length(); i++) {
						myqun1.add(myqun.get(i).toString());
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (msgarry != null)
					URLS = new String[msgarry.length()];

				// JSON数据解析
				if (statu == Config.Success) {
					for (int i = 0; i < msgarry.length(); i++) {
						try {
							JSONObject arry = (JSONObject) msgarry.get(i);
							HashMap<String, String> qun1 = new HashMap<String, String>();

							qun1.put("Qun_ID", Integer.toString(arry.getInt("qun_ID")));
							qun1.put("Title", arry.getString("title"));
							qun1.put("Qun_Gonggao", arry.getString("qun_Gonggao"));
							URLS[i] = logo_url + arry.getString("qun_Logo");

							qun1.put("CreateDate", arry.getString("createDate"));
							qun1.put("Qun_Num", Integer.toString(arry.getInt("qun_Num")));
							qun1.put("Father_ID", Integer.toString(arry.getInt("father_ID")));

							qunList.add(qun1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					success = false;
				}

			}

		}

		@Override
		protected void onPostExecute(String result) {
			if (success) {
				updateview();
			} else {
				Toast.makeText(context, "获取数据失败" + warninfo, Toast.LENGTH_SHORT).show();
			}

			// 适配
			listview.setAdapter(adapter);

			if (bar != null && bar.isShowing())
				bar.cancel();
		}

		// 适配
		private void updateview() {
			// The adapter receives the rows, logos and subscribed ids together with the database,
			// so it can change subscriptions from each row.
			adapter = new LoaderAdapterOfSecond(context, qunList, URLS, myqun1, listview, mydata, mydatabasehelper, db);
		}
	}

	/**
	 * Loads more channels for fatherId and appends them to qunList, then rebinds the list with the
	 * fresh adapter; a failed load keeps the shown list. No progress dialog is shown.
	 */
	public class GetSecondQunFlashListTask extends AsyncTask<String, Integer, String> {
		String sid;
		String fatherId;
		String post_flash_url;
		private String type;
		private String sql1;
		JSONObject jo = null;
		int statu = 0;
		private String UserName = "";
		String warninfo = "";
		private boolean success = false;
		JSONArray flashArray = null;
		JSONArray unionArray = null;
		private ProgressDialog bar;
		private LoaderAdapterOfSecondFresh adapter;
		/**
		 * Logo addresses for the first page and the added rows together, indexed like the combined
		 * list.
		 */
		String[] URLS2;
		// the added rows, appended to qunList on the UI thread, as the shown adapter reads it
		private ArrayList<HashMap<String, String>> added = new ArrayList<HashMap<String, String>>();

		private Context context;

		public GetSecondQunFlashListTask(Context context, String fatherId) {
			this.context = context;
			this.fatherId = fatherId;

		}

		// 后台运行之前被调用，仅在UI线程执行。由于执行一些初始化操作
		protected void onPreExecute() {
		}

		// 后台运行，在子线程里执行的，因此不可以执行有关UI的操作
		@Override
		protected String doInBackground(String... params) {
			sid = params[0];
			UserName = params[1];
			post_flash_url = params[2];
			type = params[3];

			downloadFirstQunList();

			return null;
		}

		private void downloadFirstQunList() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("type", type));
			// This endpoint takes the parent id as fatherId.
			params.add(new BasicNameValuePair("fatherId", fatherId));

			Url_Post mylogin = new Url_Post(post_flash_url);
			String result = mylogin.GetLoginResult(params);

			if (result == null) {
				success = false;
			} else {
				success = true;
				try {
					jo = new JSONObject(result);
					statu = jo.getInt("statu");
					Warn mywarn = new Warn(jo);
					warninfo = warninfo + mywarn.showWarn();
				} catch (JSONException e) {

					e.printStackTrace();
					success = false;
					return;
				}

				try {
					flashArray = jo.getJSONArray("flashQun");

					if (flashArray == null)
						return;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The combined length sizes URLS2, so it covers both the first-page rows and the
				// added rows: the first page's logos come first, the added rows' after them.
				unionArray = JSON.joinJSONArray(msgarry, flashArray);

				if (unionArray != null)
					URLS2 = new String[unionArray.length()];

				// JSON数据解析
				if (statu == Config.Success) {
					// With 10 first-page rows and 5 new ones, the union holds 15, so first is 10.
					// URLS fills slots 0 to 9 and the new logos fill 10 to 14.
					int first = unionArray.length() - flashArray.length();
					System.arraycopy(URLS, 0, URLS2, 0, first);

					for (int i = 0; i < flashArray.length(); i++) {
						try {

							JSONObject arry = (JSONObject) flashArray.get(i);
							HashMap<String, String> qun1 = new HashMap<String, String>();

							qun1.put("Qun_ID", Integer.toString(arry.getInt("qun_ID")));
							qun1.put("Title", arry.getString("title"));
							qun1.put("Qun_Gonggao", arry.getString("qun_Gonggao"));
							URLS2[first + i] = logo_url + arry.getString("qun_Logo");

							qun1.put("CreateDate", arry.getString("createDate"));
							qun1.put("Qun_Num", Integer.toString(arry.getInt("qun_Num")));
							qun1.put("Father_ID", Integer.toString(arry.getInt("father_ID")));

							// Rows are collected here and not in qunList, because the background
							// thread must not change the list the shown adapter reads.
							added.add(qun1);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					success = false;
				}

			}

		}

		@Override
		protected void onPostExecute(String result) {
			// added is empty unless the status was success, so appending before the check adds
			// nothing on failure.
			qunList.addAll(added);

			if (success) {
				updateview();
				// 适配
				listview.setAdapter(adapter);
			} else {
				Toast.makeText(context, "获取数据失败" + warninfo, Toast.LENGTH_SHORT).show();
			}

			if (bar != null && bar.isShowing())
				bar.cancel();
		}

		// 适配
		private void updateview() {
			// Gets the full qunList and URLS2, so the new adapter shows the old rows and the added
			// rows together.
			adapter = new LoaderAdapterOfSecondFresh(context, qunList, URLS2, myqun1, listview, mydata, mydatabasehelper, db);
		}
	}

	/**
	 * Subscribes to or unsubscribes from one channel. pos indexes qunList, and the view is the row
	 * whose button gets its label changed.
	 */
	public class SubDo extends AsyncTask<String, Integer, String> {

		String ifsub;
		String Qun_ID;
		String sid;
		String post_url;
		private ProgressDialog bar;
		JSONObject jo = null;
		int statu = 0;
		String warninfo = "";
		private Context context;
		private View clickview;
		private int pos;

		public SubDo(Context context, View view, int position) {
			this.context = context;

			this.clickview = view;
			this.pos = position;
		}

		public SubDo(View.OnClickListener onClickListener, View view, int position) {
		}

		/**
		 * The request builds its own SubscribeQun address and takes the session id from the
		 * application object, so only Qun_ID and ifsub from these arguments reach the server.
		 */
		protected String doInBackground(String... params) {
			sid = params[0];
			post_url = params[1];
			Qun_ID = params[2];
			ifsub = params[3];
			SubscribeDo();
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		/**
		 * 在publishProgress()被调用以后执行，publishProgress()用于更新进度
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		protected void onPostExecute(String result) {
			// statu keeps its starting value 0 when there is no reply or it cannot be parsed.
			if (statu == Config.Success) {
				Button clickbutton1 = (Button) clickview.findViewById(R.id.button_subornot);
				String nub = qunList.get(pos).get("Qun_Num");
				// The stored count is adjusted and written back; for example "12" becomes "13" on
				// subscribe and "11" on unsubscribe.
				int pNumber = Integer.parseInt(nub);

				if (ifsub.equals("1")) {
					Toast.makeText(getApplicationContext(), "操作成功,你将接收到该频道的最新消息", Toast.LENGTH_SHORT).show();
					pNumber++;
					// Flags the application object so other screens know the channel data changed.
					mydata.setRefreshMainData(true);
					clickbutton1.setText("已订阅");
				} else {
					Toast.makeText(getApplicationContext(), "操作成功,你取消了该频道", Toast.LENGTH_SHORT).show();
					// Unsubscribing deletes the channel from the local qun table. A new helper and
					// database replace the activity's fields, and that database is closed after
					// the delete.
					String delQun = "delete from qun where Qun_ID=?";
					pNumber--;
					try {
						mydatabasehelper = new MyDatabaseHelper(getApplicationContext(), getResources().getString(R.string.db), null, 1);
						db = mydatabasehelper.getReadableDatabase();
						db.execSQL(delQun, new Object[] { Qun_ID });
						mydata.setRefreshMainData(true);
						db.close();
						clickbutton1.setText("+订阅");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				nub = Integer.toString(pNumber);
				qunList.get(pos).put("Qun_Num", nub);

			} else if (statu == Config.NeedCheck) {
				Toast.makeText(context, "操作成功,请等待管理员审核通过", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "操作失败，请检查网络" + warninfo, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {

		}

		void SubscribeDo() {
			MyData mydata = (MyData) context.getApplicationContext();
			String post_url = context.getResources().getString(R.string.Server_Addr) + "SubscribeQun";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", ifsub));
			params.add(new BasicNameValuePair("qun_id", Qun_ID));
			params.add(new BasicNameValuePair("sid", mydata.getSid()));
			Url_Post mylogin = new Url_Post(post_url);
			String result = mylogin.GetLoginResult(params);

			if (result != null) {
				try {
					jo = new JSONObject(result);
					statu = jo.getInt("statu");
					Warn mywarn = new Warn(jo);
					warninfo = warninfo + mywarn.showWarn();
				} catch (JSONException e) {

					e.printStackTrace();
				}

				// myqun1 is updated here on the background thread before onPostExecute runs. An
				// ifsub other than "1" or "0" leaves it unchanged, and remove drops the first
				// equal id string.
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

	/**
	 * The back button; onCreate binds it to finish the activity.
	 */
	Button mRegBack;

}
