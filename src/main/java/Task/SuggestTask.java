/*
 * Sends a user's suggestion title and content to a server and reports the outcome in a toast.
 * Callers pass four strings to execute, in this order: URL, session id, title and content.
 * doInBackground copies them into fields, DO posts them and keeps the raw reply in result1, and
 * onPostExecute parses it on the UI thread. On success it finishes the hosting screen.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestTask extends AsyncTask<String, Integer, String> {
	String post_url;
	String result1;
	String sid;
	JSONObject jo = null;
	int statu = 0;
	private String Title = "";
	private String Content = "";

	private Context context;
	String warninfo;

	public SuggestTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// Passing fewer than four params throws ArrayIndexOutOfBoundsException on the worker
		// thread before any request is made.
		post_url = params[0];
		sid = params[1];
		Title = params[2];
		Content = params[3];
		DO();
		return null;
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (result1 == null) {
				Toast.makeText(context, "读取服务器数据失败",Toast.LENGTH_SHORT ).show();
				return;
			}

			jo = new JSONObject(result1);// String转JSONObject
			statu = jo.getInt("statu");
			Warn mywarn = new Warn(jo);
			warninfo += mywarn.showWarn();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (statu == Config.Success) {
			
			Toast.makeText(context,"提交成功~感谢您的建议~", Toast.LENGTH_SHORT).show();
			((Activity) context).finish();
		} else {
			Toast toast = Toast.makeText(context, "提交失败~请稍后再试~" + statu,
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
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("Title", Title));
		params.add(new BasicNameValuePair("Content", Content));
		Url_Post mylogin = new Url_Post(post_url);
		result1 = mylogin.GetLoginResult(params);
	}

}
