/*
 * A list adapter that shows group rows from qunList, each with a logo, title, notice, member count
 * and a subscribe toggle button. getView reuses row views through ViewHolder, labels the button by
 * checking the group's ID against myqun1, and loads the logo through ImageLoader, passing the busy
 * flag from setFlagBusy. A button click starts a SubDo task, which posts the change to the server
 * off the UI thread. On success its onPostExecute updates myqun1, the row's member count and the
 * button label, and for an unsubscribe also deletes the group from the local qun table. It then
 * calls notifyDataSetChanged. qunList and myqun1 are the caller's own list objects, so these
 * changes are shared with the caller.
 */
package Adapter;

import Config.Config;
import Warn.Warn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalio.MyData;
import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.Url_Post;
import com.fenlalio.imageListview.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderAdapterOfSecondFresh extends BaseAdapter {
	private static final String TAG = "LoaderAdapter";

	/**
	 * Read on each bind: while true, rows pass true as the third argument of DisplayImage. It has
	 * no effect when urlArrays is empty.
	 */
	private boolean mBusy = false;
	private ImageLoader mImageLoader;
	private Context mContext;
	/**
	 * Each map is read by the keys "Title", "Qun_Gonggao", "Qun_Num" and "Qun_ID". "Qun_Num" must
	 * hold a decimal integer, because onPostExecute parses it.
	 */
	ArrayList<HashMap<String, String>> qunList;
	/**
	 * IDs of the groups the user is subscribed to; isSubscribed searches it and SubDo adds or
	 * removes IDs.
	 */
	private ArrayList<String> myqun1;
	private String[] urlArrays;
	private ListView listview;
	/**
	 * Overwritten on every getView, so it holds only the map of the row bound most recently.
	 */
	private HashMap<String, String> temp ;
	private MyDatabaseHelper mydatabasehelper;
	private SQLiteDatabase db;
	MyData mydata;

	public LoaderAdapterOfSecondFresh(Context context, ArrayList<HashMap<String, String>> qunList, String[] url,  ArrayList<String> myqun, ListView listview, MyData mydata, MyDatabaseHelper mydatabasehelper, SQLiteDatabase db) {

		mContext = context;
		this.qunList = qunList;
		myqun1=myqun;
		urlArrays = url;
		mImageLoader = new ImageLoader(mContext);
		this.listview = listview;
		this.mydata=mydata;
		this.mydatabasehelper=mydatabasehelper;
		this.db=db;
	}

	/**
	 * Affects only rows bound after the call, since getView reads mBusy at bind time.
	 */
	public void setFlagBusy(boolean busy) {
		mBusy = busy;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	public int getCount() {
		return qunList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// Inflates a row only when there is no recycled view, and caches its child views in the
		// tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_subscribe_qun, null);
			viewHolder = new ViewHolder();
			viewHolder.qunTitle = (TextView) convertView.findViewById(R.id.sonqun_Title);
			viewHolder.qunGongao = (TextView) convertView.findViewById(R.id.sonQun_Gonggao);
			viewHolder.qunPersonNum = (TextView) convertView.findViewById(R.id.text_subPersonNumber);
			viewHolder.subOrNo = (Button) convertView.findViewById(R.id.button_subornot);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.sonQun_Logo);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String url = "";

		// The three branches bind the row the same way and differ only in the image URL and the
		// busy flag. With no URLs the logo gets the empty string and mBusy is ignored.
		if (urlArrays.length == 0) {
			if (!qunList.isEmpty()) {
				temp = qunList.get(position);

				mImageLoader.DisplayImage(url, viewHolder.mImageView, false);
				viewHolder.qunTitle.setText(temp.get("Title"));
				viewHolder.qunGongao.setText(temp.get("Qun_Gonggao"));
				viewHolder.qunPersonNum.setText(temp.get("Qun_Num"));
				if(isSubscribed(temp.get("Qun_ID")))
				{
					viewHolder.subOrNo.setText("已订阅");
				}
				else
				{
					viewHolder.subOrNo.setText("+订阅");
				}
				viewHolder.subOrNo.setFocusable(true);

				// The listener is set again on every bind because recycled rows keep the listener
				// of the position they showed before.
				viewHolder.subOrNo.setOnClickListener(new View.OnClickListener() {
					private String ifsub;

					@Override
					public void onClick(View v) {
						// The position is looked up at click time from the list rather than
						// captured, so it matches the row the button shows now.
						int pos = listview.getPositionForView(v);
						Button clickbutton=(Button)v.findViewById(R.id.button_subornot);
						if(clickbutton.getText().equals("已订阅"))//点击前的样子
						{
							ifsub="0";//数据库修改为0
						}
						else//点击前的样子
						{
							ifsub="1";//数据库修改为1
						}
						SubDo subdo = new SubDo(mContext, v, pos);
						String post_url = mContext.getResources().getString(R.string.Server_Addr) + "SubscribeQun";
						// The argument order sid, URL, group ID, action must match the indices
						// that doInBackground reads.
						subdo.execute(mydata.getSid().toString(), post_url, qunList.get(pos).get("Qun_ID"), ifsub);
					}
				});
			}
		} else {

			// URLs are reused in a cycle: with 3 URLs, position 7 uses index 7 % 3 = 1.
			String url1 = urlArrays[position % urlArrays.length];
			if (!mBusy) {
				if (!qunList.isEmpty()) {
					temp = qunList.get(position);

					mImageLoader.DisplayImage(url1, viewHolder.mImageView, false);
					viewHolder.qunTitle.setText(temp.get("Title"));
					viewHolder.qunGongao.setText(temp.get("Qun_Gonggao"));
					viewHolder.qunPersonNum.setText(temp.get("Qun_Num"));
					if(isSubscribed(temp.get("Qun_ID")))
					{
						viewHolder.subOrNo.setText("已订阅");
					}
					else
					{
						viewHolder.subOrNo.setText("+订阅");
					}
					viewHolder.subOrNo.setFocusable(true);

					viewHolder.subOrNo.setOnClickListener(new View.OnClickListener() {
						private String ifsub;

						@Override
						public void onClick(View v) {
							int pos = listview.getPositionForView(v);
							Button clickbutton=(Button)v.findViewById(R.id.button_subornot);
							if(clickbutton.getText().equals("已订阅"))//点击前的样子
							{
								ifsub="0";//数据库修改为0
							}
							else//点击前的样子
							{
								ifsub="1";//数据库修改为1
							}
							SubDo subdo = new SubDo(mContext, v, pos);
							String post_url = mContext.getResources().getString(R.string.Server_Addr) + "SubscribeQun";
							subdo.execute(mydata.getSid().toString(), post_url, qunList.get(pos).get("Qun_ID"), ifsub);
						}
					});

				}
			} else {
				if (!qunList.isEmpty()) {
					temp = qunList.get(position);

					mImageLoader.DisplayImage(url1, viewHolder.mImageView, true);
					viewHolder.qunTitle.setText(temp.get("Title"));
					viewHolder.qunGongao.setText(temp.get("Qun_Gonggao"));
					viewHolder.qunPersonNum.setText(temp.get("Qun_Num"));
					if(isSubscribed(temp.get("Qun_ID")))
					{
						viewHolder.subOrNo.setText("已订阅");
					}
					else
					{
						viewHolder.subOrNo.setText("+订阅");
					}
					viewHolder.subOrNo.setFocusable(true);

					viewHolder.subOrNo.setOnClickListener(new View.OnClickListener() {
						private String ifsub;

						@Override
						public void onClick(View v) {
							int pos = listview.getPositionForView(v);
							Button clickbutton=(Button)v.findViewById(R.id.button_subornot);
							if(clickbutton.getText().equals("已订阅"))//点击前的样子
							{
								ifsub="0";//数据库修改为0
							}
							else//点击前的样子
							{
								ifsub="1";//数据库修改为1
							}
							SubDo subdo = new SubDo(mContext, v, pos);
							String post_url = mContext.getResources().getString(R.string.Server_Addr) + "SubscribeQun";
							subdo.execute(mydata.getSid().toString(), post_url, qunList.get(pos).get("Qun_ID"), ifsub);
						}
					});
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so getView can rebind a recycled row without searching for them
	 * again.
	 */
	static class ViewHolder {
		TextView qunTitle;
		TextView qunGongao;
		TextView qunPersonNum;
		Button subOrNo;
		ImageView mImageView;
	}


	/**
	 * Performs one subscribe or unsubscribe request. The outcome travels through the fields statu
	 * and warninfo, not through the result string.
	 */
	public class SubDo extends AsyncTask<String, Integer, String> {

		private View clickview;
		private ProgressDialog bar;
		String sid, post_url, Qun_ID, ifsub;
		private int pos;
		JSONObject jo = null;
		/**
		 * Stays 0 if the server gives no reply or the JSON cannot be parsed, and onPostExecute
		 * compares it with the Config codes.
		 */
		int statu = 0;
		private String warninfo = "";
		private Context context;

		public SubDo(Context context, View v, int pos) {
			this.context = context;
			this.clickview = v;
			this.pos = pos;
		}

		// Leaves every field unset
		public SubDo(View.OnClickListener onClickListener, View v, int pos) {
		}


		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			sid = params[0];
			post_url = params[1];
			Qun_ID=params[2];
			ifsub=params[3];
			SubscribeDo();
			// Returns null because onPostExecute reads only the fields set by SubscribeDo.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Keeps myqun1 in step with the server, so isSubscribed labels the row correctly
			// on later binds. It changes here on the UI thread, which binds the rows.
			if(statu == Config.Success){
				if(ifsub.equals("1")){
					myqun1.add(Qun_ID);
				}else if(ifsub.equals("0")){
					myqun1.remove(Qun_ID);
				}
			}
			// On success, pNumber moves by one in the direction of the action before it is written
			// back to the row's map.
			if (statu == Config.Success) {
				mydata.setSubAction(true);																//订阅频道的操作已经修改了本地数据库
				Button clickbutton1=(Button)clickview.findViewById(R.id.button_subornot);
				String nub=qunList.get(pos).get("Qun_Num");
				// Throws NumberFormatException if "Qun_Num" is not a plain integer.
				int pNumber=Integer.parseInt(nub);
				if(ifsub.equals("1"))//点击前的样子
				{
					Toast.makeText(mContext, "操作成功,你将接收到该频道的最新消息", Toast.LENGTH_SHORT).show();
					pNumber++;
					mydata.setRefreshMainData(true);     //在返回自动获取数据刷新Mainviewpager
					clickbutton1.setText("已订阅");
				}
				else//点击前的样子
				{
					Toast.makeText(mContext, "操作成功,你取消了该频道", Toast.LENGTH_SHORT).show();
					String delQun = "delete from qun where Qun_ID=?";
					pNumber--;
					try{
						// Opens the database named by R.string.db at version 1 and replaces the
						// helper and database passed to the constructor.
						mydatabasehelper=new MyDatabaseHelper(mContext,mContext.getResources().getString(R.string.db), null, 1);
						db=mydatabasehelper.getReadableDatabase();
						// The ID is bound as a parameter instead of being joined into the SQL
						// text.
						db.execSQL(delQun, new Object[]{Qun_ID});
						mydata.setRefreshMainData(true);                                      //在返回自动获取数据刷新Mainviewpager
						db.close();
						// The label changes only when the delete succeeds; if it throws, the stack
						// trace is printed but the count is still decremented below.
						clickbutton1.setText("+订阅");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// Written back and rebound so the row shows the new count. For example, 12 becomes 13
				// after subscribing.
				nub=Integer.toString(pNumber);
				qunList.get(pos).put("Qun_Num",nub);
				notifyDataSetChanged();


			} else if(statu == Config.NeedCheck) {
				// Needs-review replies leave myqun1, the count and the label unchanged.
				Toast.makeText(context, "操作成功,请等待管理员审核通过", Toast.LENGTH_SHORT).show();
			}
			else {
				// warninfo holds whatever Warn produced, so the message can carry the server's
				// warning text.
				Toast.makeText(context, "操作失败，请检查网络" + warninfo, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Sends the action "1" or "0", the group ID and the session ID as form fields. The sid
		 * sent comes from mydata again, not from the sid field.
		 */
		void SubscribeDo() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("action", ifsub));
			params.add(new BasicNameValuePair("qun_id", Qun_ID));
			params.add(new BasicNameValuePair("sid", mydata.getSid()));

			Url_Post mylogin = new Url_Post(post_url);
			// When the result is null, statu and warninfo keep their initial values.
			String result = mylogin.GetLoginResult(params);// 执行，登录信息返回赋值给result
			if (result != null) {
				try {
					jo = new JSONObject(result);
					statu = jo.getInt("statu");
					Warn mywarn = new Warn(jo);
					// Text from Warn is appended, not assigned, to warninfo.
					warninfo += mywarn.showWarn();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Checks each entry with equals and stops at the first match; an empty myqun1 gives false.
	 */
	private boolean isSubscribed(String qunId) {
		for(int i=0;i<myqun1.size();i++){
			try {
				if(myqun1.get(i).equals(qunId)){
					return true;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
