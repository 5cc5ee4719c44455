/*
 * Shows a list of groups with title, notice, member count, logo and a subscribe button whose label
 * depends on whether the group's Qun_ID is in myqun1. Clicking the button starts a SubDo task that
 * posts the action, the group ID and the session ID to the server's SubscribeQun address off the
 * UI thread. When the server reports success, onPostExecute updates myqun1 and the row's Qun_Num,
 * deletes the group from the local qun table on unsubscribe, sets MyData's refresh flag and
 * rebinds the list. qunList, myqun1 and mydata are shared between the adapter and its tasks.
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

public class LoaderAdapterOfSecond extends BaseAdapter {

	private static final String TAG = "LoaderAdapter";
	ArrayList<HashMap<String, String>> qunList;
	// flag for busy state
	private boolean mBusy = false;
	private HashMap<String, String> temp;
	private Context mContext;
	private String[] urlArrays;
	// imageLoader to load images
	private ImageLoader mImageLoader;
	/**
	 * At click time this finds which row the clicked button belongs to, since rows and their
	 * buttons are recycled.
	 */
	private ListView listview;

	MyData mydata;

	private MyDatabaseHelper mydatabasehelper;
	private SQLiteDatabase db;

	/**
	 * Holds the IDs of groups the user subscribes to; isSubscribed reads it during binding, and
	 * only SubDo.onPostExecute changes it.
	 */
	private ArrayList<String> myqun1;

	public LoaderAdapterOfSecond(Context context,
			ArrayList<HashMap<String, String>> qunList, String[] url,
			ArrayList<String> myqun1, ListView listview, MyData data,
			MyDatabaseHelper myhelper, SQLiteDatabase db) {
		mContext = context;
		this.qunList = qunList;
		this.myqun1 = myqun1;
		this.urlArrays = url;
		mImageLoader = new ImageLoader(context);
		this.listview = listview;
		this.mydata = data;
		this.mydatabasehelper = myhelper;
		this.db = db;
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_subscribe_qun, null);
			viewHolder = new ViewHolder();
			viewHolder.qunTitle = (TextView) convertView
					.findViewById(R.id.sonqun_Title);
			viewHolder.qunGongao = (TextView) convertView
					.findViewById(R.id.sonQun_Gonggao);
			viewHolder.qunPersonNum = (TextView) convertView
					.findViewById(R.id.text_subPersonNumber);
			viewHolder.subOrNo = (Button) convertView
					.findViewById(R.id.button_subornot);
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.sonQun_Logo);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (urlArrays.length != 0) {
			// Row position p uses urlArrays[p % length], so with 4 URLs row 6 uses index 2. An
			// empty array skips all binding, so the modulo never divides by zero.
			String url = urlArrays[position % urlArrays.length];
			// Both branches bind alike; the only difference is the third DisplayImage argument,
			// which is false here and true while busy.
			if (!mBusy) {
				if (!qunList.isEmpty()) {

					temp = qunList.get(position);

					mImageLoader.DisplayImage(url, viewHolder.mImageView, false);

					viewHolder.qunTitle.setText(temp.get("Title"));
					viewHolder.qunGongao.setText(temp.get("Qun_Gonggao"));
					viewHolder.qunPersonNum.setText(temp.get("Qun_Num"));
					// The label comes from myqun1, not from the row map, so it follows changes
					// made by finished tasks.
					if (isSubscribed(temp.get("Qun_ID"))) {
						viewHolder.subOrNo.setText("已订阅");
					} else {
						viewHolder.subOrNo.setText("+订阅");
					}
					viewHolder.subOrNo.setFocusable(true);
					// Each bind sets a new listener, replacing the one a recycled button had for
					// its previous row.
					viewHolder.subOrNo
							.setOnClickListener(new Button.OnClickListener() {
								private String ifsub;

								public void onClick(View v) {
									// The row is looked up when the click happens rather than
									// captured at bind time, so a recycled button maps to the row
									// it shows now.
									int pos = listview.getPositionForView(v);
									// v is the clicked button itself; findViewById on a view
									// matches that view when the ids are equal, so clickbutton is
									// v.
									Button clickbutton = (Button) v
											.findViewById(R.id.button_subornot);
									// The label picks the action: "0" unsubscribes and "1"
									// subscribes. It must stay equal to the strings set when
									// binding and in onPostExecute.
									if (clickbutton.getText().equals("已订阅")) {
										ifsub = "0";
									} else {
										ifsub = "1";
									}
									SubDo subdo = new SubDo(mContext, v, pos);
									String post_url = mContext.getResources().getString(
											R.string.Server_Addr)
											+ "SubscribeQun";
									// The argument order matters, because doInBackground reads
									// sid, URL, Qun_ID and action by indexes 0 to 3.
									subdo.execute(mydata.getSid().toString(),
											post_url, qunList.get(pos).get("Qun_ID"),
											ifsub);

								}
							});
				}

			} else {
				if (!qunList.isEmpty()) {
					temp = qunList.get(position);

					mImageLoader.DisplayImage(url, viewHolder.mImageView, true);

					viewHolder.qunTitle.setText(temp.get("Title"));
					viewHolder.qunGongao.setText(temp.get("Qun_Gonggao"));
					viewHolder.qunPersonNum.setText(temp.get("Qun_Num"));

					if (isSubscribed(temp.get("Qun_ID"))) {
						viewHolder.subOrNo.setText("已订阅");
					} else {
						viewHolder.subOrNo.setText("+订阅");
					}
					viewHolder.subOrNo.setFocusable(true);
					viewHolder.subOrNo
							.setOnClickListener(new Button.OnClickListener() {
								private String ifsub;

								public void onClick(View v) {
									int pos = listview.getPositionForView(v);
									Button clickbutton = (Button) v
											.findViewById(R.id.button_subornot);
									if (clickbutton.getText().equals("已订阅")) {
										ifsub = "0";
									} else {
										ifsub = "1";
									}
									SubDo subdo = new SubDo(mContext, v, pos);
									String post_url = mContext.getResources().getString(
											R.string.Server_Addr)
											+ "SubscribeQun";
									subdo.execute(mydata.getSid().toString(),
											post_url, qunList.get(pos).get("Qun_ID"),
											ifsub);

								}
							});
				}
			}
		}
		return convertView;
	}

	private boolean isSubscribed(String qunid) {
		// A linear scan with String.equals; a null qunid matches nothing and returns false.
		for (int i = 0; i < myqun1.size(); i++) {
			try {
				if (myqun1.get(i).equals(qunid)) {
					return true;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	static class ViewHolder {

		ImageView mImageView;
		TextView qunTitle, qunGongao, qunPersonNum;
		Button subOrNo;
	}

	public class SubDo extends AsyncTask<String, Integer, String> {
		private int pos;
		private View clickview;
		JSONObject jo = null;
		/**
		 * statu stays 0 when no response arrives or the JSON cannot be read, so onPostExecute's
		 * branch then depends on how 0 compares with the Config values.
		 */
		int statu = 0;
		String warninfo = "";

		/**
		 * 用来获取加载进度对话框
		 */
		private ProgressDialog bar;
		private Context context;
		String sid, post_url, ifsub, Qun_ID;

		public SubDo(Context context, View v, int position) {
			this.context = context;
			this.clickview = v;
			this.pos = position;
		}

		public SubDo(View.OnClickListener onClickListener, View v, int position) {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params1) {

			sid = params1[0];
			post_url = params1[1];
			Qun_ID = params1[2];
			ifsub = params1[3];
			SubscribeDo();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {
			// myqun1 changes only on 111, so isSubscribed reflects the new state on the next
			// bind. It changes here on the UI thread, which binds the rows; remove drops the
			// first equal ID.
			if (statu == Config.Success) {
				if (ifsub.equals("1")) {
					myqun1.add(Qun_ID);
				} else if (ifsub.equals("0")) {
					myqun1.remove(Qun_ID);
				}
			}

			if (statu == Config.Success) {
				Button clickbutton1 = (Button) clickview
						.findViewById(R.id.button_subornot);
				// Qun_Num must be a decimal integer string; otherwise parseInt throws
				// NumberFormatException on the UI thread.
				String nub = qunList.get(pos).get("Qun_Num");
				int pNumber = Integer.parseInt(nub);
				if (ifsub.equals("1")) {
					Toast.makeText(mContext, "操作成功,你将接收到该频道的最新消息",
							Toast.LENGTH_SHORT).show();
					pNumber++;
					mydata.setRefreshMainData(true);
					clickbutton1.setText("已订阅");
				} else {
					Toast.makeText(mContext, "操作成功,你取消了该频道",
							Toast.LENGTH_SHORT).show();
					String delQun;
					delQun = "delete from qun where Qun_ID=?";
					pNumber--;

					try {// 数据库
						// Opens the database with a new helper and replaces the adapter's helper
						// and db fields with it. Any exception is printed and skipped, and by then
						// myqun1 and the count have already changed.
						mydatabasehelper = new MyDatabaseHelper(mContext, mContext.getResources().getString(R.string.db),
								null, 1);
						db = mydatabasehelper.getReadableDatabase();// 得到数据库访问权

						db.execSQL(delQun, new Object[] { Qun_ID });
						mydata.setRefreshMainData(true);
						db.close();
						// This label is overwritten when notifyDataSetChanged rebinds a visible
						// row from myqun1, which no longer holds the ID.
						clickbutton1.setText("+订阅");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				nub = Integer.toString(pNumber);
				// Writes the adjusted count back into the row map. For example, "12" becomes "13"
				// after a subscribe, and rebinds the rows so the count shows at once.
				qunList.get(pos).put("Qun_Num", nub);
				notifyDataSetChanged();

			} else if (statu == Config.NeedCheck) {
				Toast.makeText(context, "操作成功,请等待管理员审核通过",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "操作失败，请检查网络" + warninfo,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		void SubscribeDo() {
			// This local mydata, taken from the application context, shadows the field. The local
			// post_url likewise shadows the value passed in params, though both build the same
			// address.
			MyData mydata = (MyData) context.getApplicationContext();
			String post_url = context.getResources().getString(
					R.string.Server_Addr)
					+ "SubscribeQun";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", ifsub));
			params.add(new BasicNameValuePair("qun_id", Qun_ID));
			params.add(new BasicNameValuePair("sid", mydata.getSid()));

			Url_Post mylogin = new Url_Post(post_url);
			String result = mylogin.GetLoginResult(params);

			if (result != null) {

				try {
					jo = new JSONObject(result);
					// statu is read before Warn, so a response without "statu" jumps to the catch
					// and keeps statu at 0.
					statu = jo.getInt("statu");
					Warn mywarn = new Warn(jo);
					warninfo += mywarn.showWarn();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (statu == Config.Success) {
					mydata.setSubAction(true);
				}
			}
		}

	}
}
