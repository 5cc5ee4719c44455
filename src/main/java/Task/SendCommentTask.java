/*
 * Posts a reply comment on an article while the comment button is locked and a progress dialog is
 * shown. The constructor looks up the button and the comment box right away, so the Activity
 * passed in must already show a layout containing both. doInBackground posts the article id,
 * content, CommentsType "SubComment" and sid, keeping the reply in result1. onPostExecute unlocks
 * the button and clears the box only when the status equals Config.Success.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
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

public class SendCommentTask extends AsyncTask<String, Integer, String> {
	private ProgressDialog bar;
	private Context context = null;
	MyData mydata;
	JSONObject jo = null; 
	int statu=0;
	String post_url,Article_ID,Content,warninfo,sid;
	private Button Submit;
	private EditText CommentBox;
	private String result1;
	public SendCommentTask(Context context) {
		this.context = context;
		Submit=(Button)((Activity) context).findViewById(R.id.commentButton);
		CommentBox=(EditText)((Activity) context).findViewById(R.id.commentBox);
	}

	@Override
	protected String doInBackground(String... params1) {
		// Argument order: sid, post URL, article id, content.
		sid=params1[0];
		post_url=params1[1];
		Article_ID=params1[2];
		Content=params1[3];
		
		//传递参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	     params.add(new BasicNameValuePair("Article_ID", Article_ID));
		 params.add(new BasicNameValuePair("Content", Content));
		 params.add(new BasicNameValuePair("CommentsType", "SubComment"));		 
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
		if (bar != null && bar.isShowing()) {

            bar.cancel();

        }
		// The button is unlocked before the reply is examined, so every outcome allows another
		// attempt.
		Submit.setClickable(true);
		if(result1==null){
			Toast.makeText(context, "暂无记录~", Toast.LENGTH_SHORT).show();			
		}
		else {	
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
	        // These two checks are complementary, so exactly one toast is shown for any parsed or
	        // default statu.
	        if(statu!=Config.Success){
	        	Toast.makeText(context, "获取数据失败~", Toast.LENGTH_SHORT).show();
	        }
	        if(statu==Config.Success){
	        	CommentBox.setText("");
	        	Toast.makeText(context,"亲，谢谢你的评论~", Toast.LENGTH_SHORT).show();
	         }	          
		}			
		
	}

	@Override
	protected void onPreExecute() // 任务启动，显示一个对话框
	{
		// Locking the button before the dialog appears keeps a second tap from starting a
		// duplicate post.
		Submit.setClickable(false);
		bar = new ProgressDialog(context);
		bar.setMessage("载入中...");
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

}
