/*
 * Fetches the signed-in user's own profile and fills the profile form with it. doInBackground
 * posts action "self" with the stored sid to the GetAllUserInfo endpoint, then parses the reply
 * into jo, statu and warninfo. onPostExecute runs on the main thread, looks up the form views in
 * the Activity that the Context must be, and copies each JSON field into them. The describes and
 * moodsign boxes are hidden but still receive their values.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

//个人信息界面
public class ModifyInfoTask extends AsyncTask<String, Integer, String> {
	MyData mydata;
	JSONObject jo = null; 	
	int statu;
	Context context;
	String warninfo="",sid;
	EditText truename,nickname,tel,shorttel,qq,email,dormitory,hometown,major,describes,moodsign;

	Button modify,cancel;

	RadioGroup radiogroup1;
	RadioButton radiobutton1,radiobutton2;
	Button mRegBack;
	public ModifyInfoTask(Context context) {
		this.context = context;
		
	}

	@Override
	protected String doInBackground(String... params1) {
		String post_url,result;
		// The endpoint is the Server_Addr resource with "GetAllUserInfo" appended directly.
		post_url=context.getResources().getString(R.string.Server_Addr)+"GetAllUserInfo";
		mydata=((MyData) context.getApplicationContext());		
		//传递参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("action", "self"));
		 // This needs a sid already stored in MyData, as LoginTask does on success; a null sid
		 // throws NullPointerException here.
		 params.add(new BasicNameValuePair("sid", mydata.getSid().toString()));
		 Url_Post mylogin=new Url_Post(post_url);
		    result=mylogin.GetLoginResult(params);
		    try {
		        // If parsing fails, statu keeps its default 0 and jo may stay null; onPostExecute
		        // looks only at statu to decide whether to fill the form.
		        jo = new JSONObject(result);
		        statu=jo.getInt("statu"); 		    
		        Warn mywarn=new Warn(jo);
	            warninfo=warninfo+mywarn.showWarn(); 
		    	
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
			
		return null;
	}

	// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
	
	@SuppressWarnings("unused")
	@Override
	protected void onPostExecute(String result)
	
	{
		

       // Views are looked up only on success, so on failure the form keeps whatever its layout
       // shows and only a toast appears.
       if(statu==Config.Success){
    	   	truename=(EditText)((Activity) context).findViewById(R.id.TrueName);
	        nickname=(EditText)((Activity) context).findViewById(R.id.NickName);
	        tel=(EditText)((Activity) context).findViewById(R.id.Tel);
	        shorttel=(EditText)((Activity) context).findViewById(R.id.ShortTel);
	        qq=(EditText)((Activity) context).findViewById(R.id.QQ);
	        email=(EditText)((Activity) context).findViewById(R.id.Email);
	        dormitory=(EditText)((Activity) context).findViewById(R.id.Dormitory);
	        hometown=(EditText)((Activity) context).findViewById(R.id.HomeTown);
	        radiogroup1=(RadioGroup)((Activity) context).findViewById(R.id.radiogroup1);
	        radiobutton1=(RadioButton)((Activity) context).findViewById(R.id.radioButton1);
	        radiobutton2=(RadioButton)((Activity) context).findViewById(R.id.radioButton2);
	        describes=(EditText)((Activity) context).findViewById(R.id.Describes);
	        moodsign=(EditText)((Activity) context).findViewById(R.id.MoodSign);
	        modify=(Button)((Activity) context).findViewById(R.id.Modify);
	        major=(EditText)((Activity) context).findViewById(R.id.Major);
	        mRegBack=(Button)((Activity) context).findViewById(R.id.reg_back_btn);
    	   // Hiding does not stop setText, so both fields are still filled below.
    	   describes.setVisibility(View.INVISIBLE);
    	   moodsign.setVisibility(View.INVISIBLE);
          	 
      		// getString throws on the first missing key and the catch ends the copying, so later
      		// fields stay unfilled; for example, if "QQ" is absent, the name and phone boxes are
      		// filled but Email and everything after it are not.
      		try {
      			truename.setText(jo.getString("TrueName"));
      			nickname.setText(jo.getString("NickName"));
      			tel.setText(jo.getString("Tel"));
      			shorttel.setText(jo.getString("ShortTel"));
      			qq.setText(jo.getString("QQ"));
      			email.setText(jo.getString("Email"));
      			dormitory.setText(jo.getString("Dormitory"));
      			hometown.setText(jo.getString("Hometown"));
      			describes.setText(jo.getString("Describes"));
      			moodsign.setText(jo.getString("MoodSign"));
      			// Only the exact value "男" checks the first radio button; any other value,
      			// including an empty string, checks the second.
      			if(jo.getString("Sex").equals("男"))
      				radiobutton1.setChecked(true);
      			else 
      				radiobutton2.setChecked(true);
      			major.setText(jo.getString("Major"));
      			
      		} catch (JSONException e) {
      			e.printStackTrace();
      		}       
        	 
         }
         else{
        	Toast.makeText(context,"读取信息失败", Toast.LENGTH_SHORT).show();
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
