/*
 * Logs the user out: doInBackground posts the session ID to the server's EndSession address and
 * keeps the reply in result2, then onPostExecute on the UI thread parses its statu and closes the
 * app side. The context must be an Activity whose application object is MyData, since both casts
 * depend on it. Either outcome clears the login flag and finishes the Activity.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.fenlalio.MyData;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitTask extends AsyncTask<String, Integer, String> {
	private MyData mydata;
	String sid;
	String url_allarticle;
	String url_child;
	String warninfo;
	JSONObject jo = null;
	int statu = 0;
	private Context context;
	private String result2;
	ExpandableListView expandablelistview;
		

	public ExitTask(Context context){
		this.context=context;
	}

	@Override
	protected String doInBackground(String... params) {
		String post_url=context.getResources().getString(R.string.Server_Addr)+"EndSession";
		
		mydata = (MyData) context.getApplicationContext();

		// 发送的数据 sid
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			
		// getSid() must not be null here, since toString is called on it.
		params1.add(new BasicNameValuePair("sid", mydata.getSid().toString()));

		Url_Post mylogin = new Url_Post(post_url);
	    result2 = mylogin.GetLoginResult(params1);
		
		
		// The reply travels through the result2 field rather than this return value; that works
		// because onPostExecute runs only after doInBackground finishes.
		return null;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected void onPostExecute(String result) {
		
		try {
			JSONObject jo = new JSONObject(result2);
			Warn mywarn = new Warn(jo);

			statu=jo.getInt("statu");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If the reply could not be parsed, statu keeps its initial 0, which differs from
		// Config.Success (111), so the failure branch runs.
		if (statu ==Config.Success) {
			((Activity) context).finish();
			// Errors from stopping the push service are swallowed so the remaining logout steps
			// still run.
			try {
				PushManager.stopWork(context);
			} catch (Exception e) {
				
			}
			mydata.setLoginstatu(false);
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(context.getPackageName());
			Toast toast = Toast.makeText(context,"退出成功", Toast.LENGTH_SHORT);
			toast.show();
			
		}else {
			//即使请求失败也强制退出
			mydata.setLoginstatu(false);
			((Activity) context).finish();			
			Toast toast = Toast.makeText(context,"退出失败", Toast.LENGTH_SHORT);
			toast.show();		
		}	

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	
	}

}
