/*
 * Posts a new article in the background behind a progress dialog and closes the compose screen
 * when the server accepts it. onPreExecute shows the dialog. doInBackground stores nine positional
 * arguments in fields and calls DO, which posts them and leaves the raw reply in result1.
 * onPostExecute dismisses the dialog, parses the reply and either finishes the Activity or
 * restores the Submit button and shows the server's warning text.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//发送文章
public class SendArticleDoTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private ProgressDialog bar;
	private Button Submit;
	String post_url,result1,sid;
	JSONObject jo = null; 
	int statu=0;
	String warninfo="";

	private String Title="";
	private String Content="";
	private String Abstract="";
	private String Author="";
	private String ComeFrom="";
	private String Sort_ID="";
	private String Qun_ID="";
	public SendArticleDoTask(Context context) {
		this.context = context;
		
	}

	@Override
	protected String doInBackground(String... params1) {
		
		// Argument order: post URL, sid, Title, Content, Abstract, Author, ComeFrom, Sort_ID,
		// Qun_ID.
		post_url=params1[0];
		sid=params1[1];
		Title=params1[2];
		Content=params1[3];
		Abstract=params1[4];
		Author=params1[5];
		ComeFrom=params1[6];
		Sort_ID=params1[7];
		Qun_ID=params1[8];
		DO();	
		// 任务的执行过程，此方法不能进行任何和UI有关的操作。

		return null;
	}

	// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
	
	@SuppressWarnings("unused")
	@Override
	protected void onPostExecute(String result)
	
	{
       
        // The dialog is closed before any parsing, so it goes away on success and on failure
        // alike.
        if(bar != null && bar.isShowing()) {
            bar.cancel();
        }       
        Submit =(Button)((Activity)context).findViewById(R.id.Submit);  
        
        try {
            // On a parse failure statu keeps its initial 0 and warninfo stays empty, so the
            // failure toast shows only its fixed text.
            jo = new JSONObject(result1);
            statu= jo.getInt("statu");
            Warn mywarn=new Warn(jo);
            warninfo=warninfo+mywarn.showWarn();	            
		}
       
        catch (JSONException e) {
            e.printStackTrace();
        }
       
        if(statu==Config.Success){
        	Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
        	((Activity) context).finish();
        }
        else{
        	// The label is reset and the button enabled so that another submit can be made from
        	// the same screen.
        	Submit.setText("提交");
        	Submit.setEnabled(true);
	        Toast.makeText(context, "提交失败~"+warninfo, Toast.LENGTH_SHORT).show();        	
        }

	}
	@Override
	protected void onPreExecute() // 任务启动，显示一个对话框
	{
		bar = new ProgressDialog(context);
		bar.setMessage(" 发送中...");
		bar.show();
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
	/**
	 * DO reads the fields that doInBackground has just set and runs on the worker thread; calling
	 * it earlier would post the empty-string defaults.
	 */
	void DO(){
		
		//传递参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("sid", sid));
		 params.add(new BasicNameValuePair("Title", Title));
		 params.add(new BasicNameValuePair("Content", Content));
		 params.add(new BasicNameValuePair("Abstract", Abstract));
		 params.add(new BasicNameValuePair("Author", Author));
		 params.add(new BasicNameValuePair("ComeFrom", ComeFrom));
		 params.add(new BasicNameValuePair("Sort_ID", Sort_ID));
		 params.add(new BasicNameValuePair("Qun_ID", Qun_ID));
		 Url_Post mylogin=new Url_Post(post_url);
		 result1=mylogin.GetLoginResult(params);
		
	}

}
