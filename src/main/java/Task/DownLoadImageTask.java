/*
 * AsyncTask whose doInBackground only stores the session ID from params[0] and the URL from
 * params[1], then returns null; the other callbacks do nothing.
 */
package Task;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class DownLoadImageTask extends AsyncTask<String, Integer, String>{
	private String sid;
	private String uploadFile = "/sdcard/me.jpg";
	private String   srcPath  ="/sdcard/me.jpg";
	private String actionUrl  ="";
	private JSONObject jo=null;
	String result2;
	private Context context;
	
	public DownLoadImageTask(Context context){
		this.context=context;
	}

	@Override
	protected String doInBackground(String... params) {
		// Callers must pass at least two strings, sid first and URL second, or indexing params
		// throws.
		actionUrl=params[1];
		sid=params[0];
				
		  return null;
	}
	
	@Override
	protected void onPreExecute() {

	}
	
	@Override
	protected void onPostExecute(String result) {		

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
	}

}
