/*
 * Registers the device's push user id and channel id with the server for the current session, in
 * the background and with no UI. doInBackground posts them with the sid and keeps the reply in
 * result1. onPostExecute parses the status and warning text but shows nothing for either outcome.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.content.Context;
import android.os.AsyncTask;

import com.fenlalio.MyData;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPushUserInfoTask extends AsyncTask<String, Integer, String> {
	private Context context = null;
	MyData mydata;
	JSONObject jo = null; 
	int statu=0;
	String post_url,PushUser_ID,Channel_ID,warninfo,sid;
	
	private String result1;
	public SendPushUserInfoTask(Context context) {
		this.context = context;
		
	}

	@Override
	protected String doInBackground(String... params1) {
		// Argument order: sid, post URL, push user id, channel id.
		sid=params1[0];
		post_url=params1[1];
		PushUser_ID=params1[2];
		Channel_ID=params1[3];		
		
		//传递参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	     params.add(new BasicNameValuePair("PushUser_ID", PushUser_ID));
		 params.add(new BasicNameValuePair("Channel_ID", Channel_ID));
		 params.add(new BasicNameValuePair("sid", sid));
		 Url_Post mylogin=new Url_Post(post_url);
		 result1=mylogin.GetLoginResult(params);

		// 任务的执行过程，此方法不能进行任何和UI有关的操作。

		return null;
	}

	// 此方法在主线程执行，任务执行的结果作为此方法的参数返回

	@Override
	protected void onPostExecute(String result)

	{
		
		// A null reply skips parsing entirely, leaving statu at 0.
		if(result1!=null){	
			try {
	            // A local jo is parsed here, and the jo field is left untouched.
	            JSONObject jo = new JSONObject(result1);
	            statu= jo.getInt("statu");
	            Warn mywarn=new Warn(jo);
	            warninfo=warninfo+mywarn.showWarn();	            
			}
	       
	        catch (JSONException e) {
	            e.printStackTrace();
	        }
	        if(statu!=Config.Success){
	        }
		}			
		
	}

	@Override
	protected void onPreExecute()
	{
	}

	@Override
	protected void onProgressUpdate(Integer... values) // 更新进度
	{

	}	

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

}
