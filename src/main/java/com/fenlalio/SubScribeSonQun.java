/*
 * Shows the child channels that SubscribeActivityIndex put in its static qunSonList, and lets the
 * user subscribe to or unsubscribe from each one. Myadapter draws its rows straight from that
 * static list and labels each button by looking up the row's ID in the static myqun1 list. A
 * button click posts the choice through SubDo. On success, SubDo's onPostExecute updates myqun1,
 * the row's Qun_Num and the button label, deletes the channel from the local qun table on
 * unsubscribe, and redraws the list. Both static lists must be filled before this activity starts,
 * or getCount and isSubscribed fail on null.
 */
package com.fenlalio;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubScribeSonQun extends Activity {

	private ListView qunSonListView;
	private Button backBut;
	private MyDatabaseHelper mydatabasehelper;
	private SQLiteDatabase db;
	private MyData mydata;
	/**
	 * Takes its row count and row data from SubscribeActivityIndex.qunSonList; the row fields
	 * below are reassigned in each getView call, so they hold the views of whichever row was bound
	 * last.
	 */
	public class Myadapter extends BaseAdapter {
		LayoutInflater inflater;
		private HashMap<String, String> temp;
		private TextView qunTitle;
		private TextView qunGongao;
		private TextView qunPersonNum;
		private ImageView qunLogo;
		private Button subOrNo;

		public Myadapter(Context context, ArrayList<HashMap<String, String>> qunList) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return SubscribeActivityIndex.qunSonList.size();
		}

		/**
		 * Returns the position itself, boxed, not the row's map.
		 */
		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		
		/**
		 * Scans myqun1 with equals, so an empty list gives false and the cost grows with the
		 * number of subscribed IDs for every row drawn.
		 */
		private boolean isSubscribed(String qunId) {
			for (int i = 0; i < SubscribeActivityIndex.myqun1.size(); i++) {
				try {
					if (SubscribeActivityIndex.myqun1.get(i).equals(qunId)) {
						return true;
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View myView = convertView;

			// A recycled row view is reused as is; only a missing one is inflated, with no parent.
			if (myView == null) {
				myView = inflater
						.inflate(R.layout.activity_subscribe_qun, null);
			}
			if (!SubscribeActivityIndex.qunSonList.isEmpty()) {
				temp = SubscribeActivityIndex.qunSonList.get(position);
				 mypostion=position;		
					Button button = (Button) myView.findViewById(R.id.button_subornot);

					qunTitle = (TextView) myView.findViewById(R.id.sonqun_Title);
					qunGongao = (TextView) myView
							.findViewById(R.id.sonQun_Gonggao);
					qunPersonNum = (TextView) myView
							.findViewById(R.id.text_subPersonNumber);
					subOrNo = (Button) myView.findViewById(R.id.button_subornot);
					qunLogo = (ImageView) myView.findViewById(R.id.sonQun_Logo);

					qunTitle.setText(temp.get("Title"));
					qunGongao.setText(temp.get("Qun_Gonggao"));
					qunPersonNum.setText(temp.get("Qun_Num"));
					// The label is also the row's state: the click handler reads it back to choose
					// between subscribe and unsubscribe.
					if (isSubscribed(temp.get("Qun_ID"))) {
						subOrNo.setText("已订阅");
					} else {
						subOrNo.setText("+订阅");
					}
					button.setFocusable(true);
					// A new listener replaces the old one each time the row is bound, so a
					// recycled view acts on the row it now shows.
					button.setOnClickListener(new View.OnClickListener() {
						private String postion1;
						private String ifsub;

						@Override
						public void onClick(View v) {
							// The position is resolved from the clicked view at click time, so it
							// matches the row that the recycled view currently displays.
							int pos = qunSonListView.getPositionForView(v);
							
							Button clickbutton = (Button) v.findViewById(R.id.button_subornot);
							// The label set in getView decides the action: "已订阅" sends "0" to
							// unsubscribe, and any other text sends "1".
							if (clickbutton.getText().equals("已订阅")) { // 用户已经订阅了该频道，现在执行取消订阅
								ifsub = "0";
							} else {
								ifsub = "1";
							}
							// The clicked view is passed along so onPostExecute can relabel that
							// same button.
							SubDo subdo = new SubDo(SubScribeSonQun.this,v,pos);
							String post_url = getResources().getString(
									R.string.Server_Addr)
									+ "SubscribeQun";
							// Arguments go in the order SubDo.doInBackground unpacks them: sid,
							// URL, channel ID, action.
							subdo.execute(mydata.getSid().toString(), post_url,
									SubscribeActivityIndex.qunSonList.get(pos).get("Qun_ID"),
									ifsub);
						}
					});
			} else {
				qunTitle.setText("暂无");
			}
			return myView;
		}

	}
	private int mypostion = 0;
	private Myadapter adapter;
	private Button subbutton;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_index);
		mydata =(MyData)getApplicationContext();
		backBut  = (Button)findViewById(R.id.reg_back_btn);
		qunSonListView = (ListView)findViewById(R.id.listView1);
		adapter = new Myadapter(this, SubscribeActivityIndex.qunSonList);
		qunSonListView.setAdapter(adapter);
		subbutton = (Button)findViewById(R.id.button_subornot);
		
		backBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Sends one subscribe or unsubscribe request off the UI thread. It then updates the shared
	 * subscribed-ID list, the clicked button, the cached member count and the local database on
	 * the UI thread.
	 */
	public class SubDo extends AsyncTask<String,Integer,String>
	{
		String sid;
		String post_url;
		String Qun_ID;
		String ifsub;
		JSONObject jo = null;
		/**
		 * Stays 0 when no reply arrives or the reply cannot be parsed.
		 */
		int statu = 0;
		private ProgressDialog bar;
		private Context context;
		private View clickview;
		private int pos;
		/**
		 * Collects warning text from the reply; it is appended to the failure toast.
		 */
		String warninfo = "";

		public SubDo(Context context,View v,int pos1)
		{
			this.context = context;
			this.clickview = v;
			this.pos = pos1;
		}
		@Override
		protected String doInBackground(String... arg0) {
			// Only Qun_ID, ifsub and post_url are used later; SubscribeDo reads the sid from
			// mydata.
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

			// The progress dialog is closed first, whatever the outcome.
			if (bar != null && bar.isShowing()) {
				bar.cancel();
			}
			
			// remove(String) drops only the first equal ID; add does not check for an ID already
			// in the list.
			if (statu == Config.Success) {
				if (ifsub.equals("1")) {
					SubscribeActivityIndex.myqun1.add(Qun_ID);
				} else if (ifsub.equals("0")) {
					SubscribeActivityIndex.myqun1.remove(Qun_ID);
				}
			}

			if (statu == Config.Success) {
				mydata.setSubAction(true);
				Button clickbutton = (Button) clickview.findViewById(R.id.button_subornot);
				// The count is stored as a string, so it is parsed, moved by one and written back:
				// "25" becomes "26" after subscribing and "24" after unsubscribing.
				String nub = SubscribeActivityIndex.qunSonList.get(pos).get("Qun_Num");
				int pNumber = Integer.parseInt(nub);
				if (ifsub.equals("1")) {
					Toast.makeText(context, "操作成功,你将接收到该频道的最新消息",
							Toast.LENGTH_SHORT).show();
					pNumber++;
					mydata.setRefreshMainData(true);
					clickbutton.setText("已订阅");					
				} else {
					Toast.makeText(context, "操作成功,你取消了该频道",
							Toast.LENGTH_SHORT).show();
					// Unsubscribing also deletes the channel's row from the local qun table.
					String delQun = "delete from qun where Qun_ID=?";
						 pNumber--;
					try {
						mydatabasehelper = new MyDatabaseHelper(context,
								getResources().getString(R.string.db), null, 1);
						db = mydatabasehelper.getReadableDatabase();
						db.execSQL(delQun, new Object[] { Qun_ID });
						mydata.setRefreshMainData(true);
						db.close();
						// The button is relabeled only when the delete succeeds, because setText
						// sits inside the try.
						clickbutton.setText("+订阅");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The new count is written back to the shared row, and notifyDataSetChanged makes
				// getView redraw it and relabel the button from myqun1.
				nub = Integer.toString(pNumber);
				SubscribeActivityIndex.qunSonList.get(pos).put("Qun_Num", nub);
				adapter.notifyDataSetChanged();
			}else if(statu == Config.NeedCheck)
			{
				Toast.makeText(context, "操作成功,请等待管理员审核通过", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				Toast.makeText(context, "操作失败，请检查网络" + warninfo,
						Toast.LENGTH_SHORT).show();
			}
			

		}
		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before doInBackground starts.
			bar = new ProgressDialog(context);
			bar.setMessage(" 载入中...");
			bar.show();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		
		 /**
		  * Sends action, qunid and sid as form fields; a null reply or an unparsable one leaves
		  * statu and warninfo unchanged.
		  */
		 void SubscribeDo()
		 {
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
					//处理warn
					Warn mywarn = new Warn(jo);
					warninfo += mywarn.showWarn();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		 }
		
	}
}
