/*
 * Logs a user in on a background thread and, on success, stores the session in the application's
 * MyData, schedules a repeating broadcast to RecieveNewArticle and opens MainStudio.
 * doInBackground posts the username, password and sid to the given URL and keeps the raw reply in
 * result1 instead of returning it. onPostExecute then reads that field on the main thread. The
 * Context must be an Activity whose layout holds the login button, because onPostExecute casts it
 * and looks that button up.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.fenlalio.MyData;
import com.fenlalio.R;
import com.fenlalio.Url_Post;
import com.fenlalio.main.MainStudio;
import com.fenlalio.service.RecieveNewArticle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Integer, String> {
	ExpandableListView expandablelistview;
	private Context context = null;
	private String UserName="";
	private String PassWord;
	private String result1;
	private Button login;
	private volatile boolean running;
	MyData mydata;
	String url_child,post_url;
	Warn mywarn;
	String sid,sid2,uid,warninfo;
	JSONObject jo = null; 
	int statu=0;
	
	public LoginTask(Context context) {

		this.context = context;
		running = true;
	}

	@Override
	protected String doInBackground(String... params1) {
		// Arguments are positional: username, password, post URL, sid; passing fewer than four
		// throws ArrayIndexOutOfBoundsException here on the worker thread.
		UserName = params1[0];
		PassWord= params1[1];
		post_url= params1[2];
		sid=params1[3];
		//传递参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("username", UserName));
		 params.add(new BasicNameValuePair("password", PassWord));
		 params.add(new BasicNameValuePair("sid", sid));
		 Url_Post mylogin=new Url_Post(post_url);
			result1=mylogin.GetLoginResult(params);
		return null;
	}

	// 此方法在主线程执行，任务执行的结果作为此方法的参数返回

	@SuppressWarnings("unused")
	@Override
	protected void onPostExecute(String result)

	{
        login =(Button)((Activity)context).findViewById(R.id.login_btn);
        mydata = (MyData) ((Activity) context).getApplicationContext();
		// A null reply from the post helper counts as a connection failure: the button gets its
		// label back and is enabled again, so the user can retry.
		if(this.result1==null){
			login.setText("登陆");
			login.setEnabled(true);
        	login.setTextColor(Color.GRAY);
        	
			Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();			
		}
		else{	
			try {
	            jo = new JSONObject(result1);
	            // If parsing fails, statu keeps its value from before, which is 0 on a fresh task,
	            // and that value decides the branch below.
	            statu= jo.getInt("statu");	            
			}
	       
	        catch (JSONException e) {
	            e.printStackTrace();
	        }
	       
			mywarn=new Warn(jo);
			warninfo=mywarn.showWarn();
			
			// The warning text is computed before this check but is only shown in the failure
			// branch, together with the numeric status.
			if(statu==Config.Success){				
		        try {
					sid2=jo.getString("sid");
					uid=jo.getString("uid");
					mydata.setSchoolNo(jo.getString("qun_ID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		        // Session data is stored only when uid was read; on a fresh task a JSONException
		        // above leaves uid null, so nothing is stored and no navigation happens.
		        if(uid!=null){
					mydata.setSid(sid2);
					mydata.setLoginstatu(true);
					mydata.setUserName(UserName);					
					mydata.setUid(uid);
					
					//重复闹钟提醒收到新推文（每20分钟）
					PendingIntent sender ; 
					Intent ddintent = new Intent(context, RecieveNewArticle.class); 
					ddintent.setAction("GetArtcile"); 
					// With request code 0 and no flags, an equal pending broadcast is reused, so
					// logging in again reschedules the same alarm instead of adding a second one.
					sender = PendingIntent.getBroadcast(context,0, ddintent, 0);
					long firstime=SystemClock.elapsedRealtime();//开机至现在经历的时间
					try{
						// The alarm first fires now on the time-since-boot clock, then every
						// 1000*60*20 = 1,200,000 ms (20 minutes). ELAPSED_REALTIME does not wake a
						// sleeping device, and any scheduling exception is swallowed so the login
						// still goes on.
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);						
						//以开机时间为基准循环计时
						am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstime,1000*60*20 , sender);//闹钟开始提醒
						
						}catch(Exception  e)
						{
							
						}
					
					//跳转到主页面
					Intent intent = new Intent(context, MainStudio.class);
					// Finishing the login Activity after starting MainStudio takes it off the back
					// stack, so Back does not return to the login form.
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}
			else{
				login.setText("登陆");
				login.setEnabled(true);
				Toast.makeText(context, "登录失败:"+warninfo+"("+statu+")", Toast.LENGTH_SHORT).show();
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

running = false;

}

	

}
