/*
 * Sends edited profile fields to the server's Modify_Servlet in the background and reports the
 * outcome on the main thread. doInBackground copies twelve positional strings into a ModifyInfo
 * and adds the session sid from MyData. Modify_Do then performs the post, and the status is taken
 * through Warn into the statu field for onPostExecute. On success the Context, which must be an
 * Activity, is finished.
 */
package Task;

import Config.Config;
import Model.ModifyInfo;
import Model.Modify_Do;

import Warn.Warn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlalio.MyData;
import com.fenlalio.R;

import org.json.JSONException;
import org.json.JSONObject;

//执行修改 
public class ModifyDoTask extends AsyncTask<String, Integer, String> {
	private Context context;
	MyData mydata;
	String post_url,result1,sid;
	Warn mywarn;
	JSONObject jo = null; 
	int statu=0;
	String warninfo;
	
	private String truename="",nickname="",tel="",shorttel="",qq="",email="",
			dormitory="",hometown="",sex="",moodsign="",describes="",major="";
	
	public ModifyDoTask(Context _context) {

		this.context = _context;
		
	}

	@Override
	protected String doInBackground(String... params1) {
		// Argument order: truename, nickname, tel, shorttel, qq, email, dormitory, hometown, sex,
		// moodsign, describes, major; this differs from the setter order below, where major comes
		// third.
		truename=params1[0];
		nickname=params1[1];
		tel=params1[2];
		shorttel=params1[3];
		qq=params1[4];
		email=params1[5];
		dormitory=params1[6];//宿舍
		hometown=params1[7];//家乡
		sex=params1[8];
		moodsign=params1[9];//心情
		describes=params1[10];//描述
		major=params1[11];
		
		mydata = (MyData) context.getApplicationContext();
		
		ModifyInfo mymodify=new ModifyInfo();
		mymodify.setTruename(truename);
		mymodify.setNickname(nickname);
		mymodify.setMajor(major);
		mymodify.setTel(tel);
		mymodify.setShorttel(shorttel);
		mymodify.setQq(qq);
		mymodify.setEmail(email);
		mymodify.setDormitory(dormitory);
		mymodify.setHometown(hometown);
		mymodify.setSex(sex);
		mymodify.setMoodsign(moodsign);
		mymodify.setDescribes(describes);
		mymodify.setSid(mydata.getSid());
	    Modify_Do rd=new Modify_Do(mymodify);
	    // The endpoint is the Server_Addr string resource with "Modify_Servlet" appended directly,
	    // so any separator must already end that resource value.
	    String url=context.getResources().getString(R.string.Server_Addr)+"Modify_Servlet";
	    JSONObject jo2 = null;
	    String result2=rd.DoIt(url);
	    // When the reply is null, mywarn stays null and statu keeps its initial 0.
	    if(result2!=null){
	          try {
	        	  jo2 = new JSONObject(result2);
	          }              
	              catch (JSONException e) {
	                  e.printStackTrace();
	              }
	          mywarn=new Warn(jo2);
	          // The status is read through Warn here, not straight from the JSON.
	          statu=mywarn.getStatu(); 	          
	    }
		
		// 任务的执行过程，此方法不能进行任何和UI有关的操作。

		return null;
	}

	// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
	
	@Override
	protected void onPostExecute(String result)
	
	{
        // statu is written on the worker thread and read here after doInBackground has returned,
        // which AsyncTask orders.
        if(statu==Config.Success){
        	Toast toast2 = Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT);
        	toast2.show();
        	((Activity) context).finish();
        	
        	
        }
        else{
        	// mywarn is null when the post returned nothing, so the warning text is added only
        	// when a reply arrived.
        	Toast toast2 = Toast.makeText(context,"修改失败"+(mywarn!=null?mywarn.showWarn():""), Toast.LENGTH_SHORT);
        	toast2.show();        	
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
