/*
 * Shows the first-level circles the user can subscribe to, and opens the second-level screen for
 * the one tapped. onCreate starts GetFirstQunListTask with the session id, user name, GetQunList
 * address and type "1". On a background thread the task posts sid and type, then parses the JSON
 * reply into qunFatherList and the parallel logo array URLS, keeping only circles whose father_ID
 * matches the stored school number. Back on the UI thread it builds a LoaderAdapter over both. The
 * click listener reads the same qunFatherList by position.
 */
package com.fenlalio;

import Config.Config;
import Adapter.LoaderAdapter;

import Warn.Warn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//显示一级圈子订阅列表
public class SubscribeOfFirst extends Activity {
	/**
	 * Static, so all instances of this activity share one list. onCreate replaces it with an empty
	 * list, the task fills it, and the adapter and click listener then read it by position.
	 */
	public static ArrayList<HashMap<String, String>> qunFatherList;
	private String post_url;
	/**
	 * Logo addresses for the list, filled alongside qunFatherList and passed to LoaderAdapter with
	 * it.
	 */
	String[] URLS;
	private ListView listview;								//订阅圈子列表
	Button mRegBack;
	MyData mydata;
	private MyDatabaseHelper mydatabasehelper;				//帮助创建SQL数据库的--类
	private SQLiteDatabase db;								//创建SQL数据库的--对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_subscribe_of_first);
		mydatabasehelper = new MyDatabaseHelper(this,this.getResources().getString(R.string.db), null, 1);//初始化数据库
		db = mydatabasehelper.getReadableDatabase();		//获取可读权限
		mydata = (MyData)getApplicationContext();					//获取全局数据
		//服务器的接口地址
		post_url = this.getResources().getString(R.string.Server_Addr)+"GetQunList";
		//初始化列表信息
		qunFatherList = new ArrayList<HashMap<String, String>>();
		listview = (ListView)findViewById(R.id.listViewOfFirstSubscribe);
		//从网络数据库中读取圈子信息
		GetFirstQunListTask getqunlisttask = new GetFirstQunListTask(this);
		// doInBackground reads these by position: sid, user name, url, type. Only sid and type are
		// posted.
		getqunlisttask.execute(mydata.getSid().toString(),mydata.getUserName().toString(),post_url,"1");
		
		//返回图标
		mRegBack = (Button)findViewById(R.id.reg_back_btn);
		mRegBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//设置列表的消息响应
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{ 
				//用Hashmap对应的关键字，得到列表项中的字符数据
				String fatherid = qunFatherList.get(position).get("Qun_ID");
				String qunTitle = qunFatherList.get(position).get("Title");
				//启动二级圈子订阅Activity,并将该一级圈子的ID传入下一Activity
				Intent intent=new Intent(getApplicationContext(),SubScribeOfSecond.class);
				intent.putExtra("fatherid", fatherid);
				intent.putExtra("qunTitle", qunTitle);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * The outcome passes from doInBackground to onPostExecute through the success field, not
	 * through the returned String, which is always null.
	 */
	public class GetFirstQunListTask extends AsyncTask<String,Integer,String>{
		
		private Context context;
		private ProgressDialog bar;
		JSONObject jo = null;
		int statu = 0;
		private String UserName="";
		private boolean success=false;
		String warninfo;
		JSONArray msgarry = null;
		String post_url;
		String sid;
		private LoaderAdapter adapterfirst;
		private SimpleAdapter adapter;
		private String sql1;
		private String type;
		
		
		
		public GetFirstQunListTask(Context context){
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			bar = new ProgressDialog(context);
	  		bar.setMessage(" 载入中...");
	  		bar.show();
			
		}
		
		@Override  
        protected String doInBackground(String... params)//执行耗时的子线程
        {  
			
			sid       = params[0];
			UserName  = params[1];
			post_url  = params[2];
			type=params[3];
			downloadFirstQunList();
		     
		 	return null;
			
        }
		
		
		//下载所有一级圈子
		private void downloadFirstQunList(){
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid",sid));
			params.add(new BasicNameValuePair("type",type));
			//连接服务器
			com.fenlalio.Url_Post mylogin = new com.fenlalio.Url_Post(post_url);
			String result = mylogin.GetLoginResult(params);
			
			// A null reply, one that is not JSON or one without the "qun" array leaves success
			// false, so onPostExecute shows the error toast.
			if(result==null){
				success=false;
									
			}
			else{
				success=true;
				//解析返回数据
				
				try {
			  			  			
						jo = new JSONObject(result);
					    // A reply without an integer statu throws JSONException, which the catch
					    // below treats as a failure.
					    statu = jo.getInt("statu");
					    Warn mywarn = new Warn(jo);
					    // The Warn text is appended to warninfo, which the failure toast shows
					    // after its fixed message.
					    warninfo+=mywarn.showWarn();
			  			 
			  	} catch (JSONException e) {
	  				e.printStackTrace();
	  				success=false;
	  				return;
	  			}
			
				try{
						
						msgarry = jo.getJSONArray("qun");
						if(msgarry==null){						
							return;
						}
				}
				catch (JSONException e) {
				e.printStackTrace();
				success=false;
				return;
				}
				
				// URLS is sized to the "qun" array; URLS[k] holds the logo of the k-th entry added to
				// qunFatherList.
				if(msgarry!=null){
			    	URLS=new String[msgarry.length()];
			    }
			    else{
			    	URLS=new String[100];
			    }
				// Entries are parsed only for Config.Success. Any other statu marks the load as
				// failed, including the ServerError object that Url_Post builds when a request
				// fails.
				if(statu==Config.Success)
				{
						for(int i = 0;i<msgarry.length();i++)
						{
								try {
									JSONObject qunJson = (JSONObject) msgarry.get(i);
									HashMap<String,String> qunMap = new HashMap<String, String>();
										
									// Server fields are copied under new keys. Qun_ID and Title
									// are the keys the click listener reads back.
									qunMap.put("Qun_ID", Integer.toString(qunJson.getInt("qun_ID")));
									qunMap.put("Title", qunJson.getString("title"));
									qunMap.put("Qun_Gonggao", qunJson.getString("qun_Gonggao"));
									// The logo goes in at the next free index before the filter
									// runs. For example, if entry 0 matches, entry 1 does not and
									// entry 2 does, entry 1's logo briefly sits in URLS[1] and is
									// then overwritten by entry 2's logo, which is added as list
									// index 1.
									URLS[qunFatherList.size()]=getResources().getString(R.string.Server_Addr)+"Manage/"+qunJson.getString("qun_Logo");
									qunMap.put("CreateDate", qunJson.getString("createDate"));
									qunMap.put("Qun_Num", Integer.toString(qunJson.getInt("qun_Num")));
									qunMap.put("Father_ID", Integer.toString(qunJson.getInt("father_ID")));
									// When getSchoolNo() is null no entry is added, so the list
									// stays empty while success stays true.
									if(mydata.getSchoolNo()!=null){
										if(qunJson.getInt("father_ID")==Integer.parseInt(mydata.getSchoolNo()) ){
											qunFatherList.add(qunMap);
										}
										else{
											continue ;
										}
									}
								} catch (JSONException e) {
									// A malformed entry is skipped and the loop continues; success
									// is not changed.
									e.printStackTrace();
								}
								
							
						}
				}
				else{
					success=false;
					
				}
			}
		}
		
		@Override  
        protected void onPostExecute(String result)//回到主线程执行刷新结果
        {  
			if(success==true){
				updateview();
				
				
			}
			else{
				//显示错误消息
				Toast.makeText(context, "获取数据失败"+warninfo, Toast.LENGTH_SHORT).show();
			}
			
			
			listview.setAdapter(adapterfirst);
			if (bar != null && bar.isShowing()) { 
		          bar.cancel(); 
		     }
			
        }  
		
		
		//创建列表的Adapter
		private void updateview(){
			// URLS[k] must match qunFatherList entry k for each logo to go with its row.
			adapterfirst=new LoaderAdapter(context, qunFatherList, URLS);
		}
		
	}


	
	
	
	
}
