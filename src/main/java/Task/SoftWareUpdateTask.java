/*
 * Checks a server for a newer Android client build and offers to open its download link. The
 * constructor builds the endpoint from a string resource plus "Update", and it takes the
 * application-wide MyData and the "userInfo" preferences. doInBackground runs DO on a worker
 * thread, which posts the session id and client type and stores the raw reply in result1.
 * onPostExecute then parses that reply on the UI thread. On a success status with a higher
 * version, it shows dialog2. Data passes between threads through fields rather than through the
 * AsyncTask result, which is always null.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlalio.MyData;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftWareUpdateTask extends AsyncTask<String, Integer, String> {
	String post_url;
	String result1;
	String sid;
	JSONObject jo = null;
	/**
	 * Stays 0 when the reply cannot be parsed or has no "statu", so the success check compares
	 * against 0 in that case.
	 */
	int statu = 0;
	String ClientType = "Android";
	double version;
	String SoftWareUrl;
	String Describe;
	MyData mydata;
	SharedPreferences sp;

	private Context context;
	String warninfo;

	public SoftWareUpdateTask(Context context) {
		this.context = context;
		post_url = context.getResources().getString(R.string.Server_Addr)
				+ "Update";
		// The cast requires the application object to be a MyData; it supplies the sid that DO
		// posts.
		mydata = (MyData) context.getApplicationContext();
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected String doInBackground(String... params) {

		DO();
		// The reply is handed over in result1 instead of being returned, so the result argument of
		// onPostExecute is always null.
		return null;
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A null reply from the post means there is no server answer to parse, so only a toast
			// is shown.
			if (result1 == null) {
				Toast.makeText(context, "读取服务器数据失败",Toast.LENGTH_SHORT ).show();
				return;
			}

			jo = new JSONObject(result1);
			statu = jo.getInt("statu");
			Warn mywarn = new Warn(jo);
			warninfo += mywarn.showWarn();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (statu == Config.Success) {
			try {
				 // All three keys are required; if any is missing, getDouble or getString throws,
				 // the catch logs it and no dialog appears.
				 version=jo.getDouble("Version");
				 SoftWareUrl=jo.getString("SoftWareUrl");
				 Describe=jo.getString("Describe");
				 
				 // The dialog appears only when the server version, taken as a float like the
				 // stored one, is strictly greater. If nothing is stored, 3.0 is used: server 3.1
				 // prompts, 3.0 does not.
				 if ((float) version>sp.getFloat("Version", 3.0F))
				 {
					 dialog2();
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast toast = Toast.makeText(context, "获取最新版本信息失败~" + statu,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	void DO() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sid", mydata.getSid()));
		params.add(new BasicNameValuePair("ClientType", ClientType));

		Url_Post mylogin = new Url_Post(post_url);
		// This is a blocking network call; it stays off the UI thread because only doInBackground
		// calls DO.
		result1 = mylogin.GetLoginResult(params);
	}

	protected void dialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Describe);
		builder.setTitle("更新提示");

		// 点击立即升级
		builder.setPositiveButton("立即升级",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The server-supplied URL goes to whatever app handles ACTION_VIEW; the
						// stored "Version" preference is not changed here.
						Uri uri = Uri.parse(SoftWareUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
					}
				});
		// 点击以后再说
		builder.setNegativeButton("以后再说",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
