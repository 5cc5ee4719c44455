/*
 * Runs the app's main screen: a sliding sidebar lists parent sections, and a ViewPager shows one
 * fragment for each child section, both read from the local qun table for the logged-in user.
 * onCreate wires the views and the database, checks the login kept in the application object,
 * builds the parent and child lists, and starts a background task that fetches the user's
 * subscribed sections from the server and syncs the qun table. FatherQunList feeds the sidebar
 * adapter, SonQunList feeds SectionsPagerAdapter, and ChooseFather_ID decides which rows go into
 * SonQunList. The static database handle is closed and reopened by several steps, so each reader
 * calls dbConnect or checks isOpen first.
 */
package com.fenlalio.main;

import Config.Config;
import Adapter.MyNewAdapter;

import Model.SetNotification;

import Warn.Warn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.fenlalio.MyData;
import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.SearchArticle;
import com.fenlalio.SetttingActivity;
import com.fenlalio.ShakeActivity;
import com.fenlalio.SubscribeActivityIndex;
import com.fenlalio.SubscribeOfFirst;
import com.fenlalio.Url_Post;
import com.fenlalio.service.CleanDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the AnimationLayout listener, so the sidebar can close itself when the
 * content area is touched while it is open.
 */
public class MainStudio extends FragmentActivity implements AnimationLayout.Listener{
	protected AnimationLayout mLayout;
	protected EditText search_word;
	protected ListView mList;
	/**
	 * Each row is a map holding Qun_Title and Qun_ID, and the fixed sidebar entries also hold
	 * ArticleNum. FatherQunList fills the sidebar and SonQunList gives one pager page per entry.
	 */
	protected ArrayList<HashMap<String,String>> FatherQunList,SonQunList;
	protected String[] mStrings = { "a","b","c","d","e","f","g","h","i" };
	static MyData mydata;
	/**
	 * Static, so every instance of this activity shares one handle, which dbClose closes and
	 * dbConnect reopens.
	 */
	private static SQLiteDatabase db;
	private MyDatabaseHelper mydatabasehelper;
	protected ArrayList<String> checkQunList;
	private MyNewAdapter myAdapter;
	private Button settingBut;
	private ArrayList<HashMap<String,String>> qunfatherlist;
	static int NOTIFICATION_BASE_NUMBER = 10;
	static int NOTIFICATION_APP_NUMBER=12;
	
	Context context;
	/**
	 * ChooseFather_ID names the parent whose children fill the pager, and the value "0000" makes
	 * getChildList use its combined query.
	 */
	String ChooseFather_ID;
	/**
	 * Holds the index last requested by getItem. getItemPosition reads it to decide whether pages
	 * are rebuilt.
	 */
	int CurrentSecPosition = 0 ;
	/**
	 * A sidebar click sets SortChanged and zeroes SortChangedNum, which makes getItemPosition
	 * return POSITION_NONE for the next two calls.
	 */
	boolean SortChanged = false;
	int  SortChangedNum = 0;
	String[] URLs = null;
	/**
	 * These three values are passed to MyNewAdapter each time the sidebar list is rebuilt, so the
	 * clicked row can be shown as chosen.
	 */
	boolean isLeftlistClick = false;
	int positionClick = 0;
	String clickName;
	
	static ArrayList<MainPageSectionFragment> mainpagefragmentlist;
	/**
	 * Caches fragments by Qun_ID so that a page visited again reuses its fragment. The list above
	 * is cleared on each sidebar click.
	 */
	HashMap<String,MainPageSectionFragment> mymainpagefragmentlist; 
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	MainPageSectionFragment fragment;
	ViewPager mViewPager;
	ViewAnimator viewAnimator;
   	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_studio);

        // init must run first, because it opens db and sets ChooseFather_ID, and getFatherList and
        // getChildList both read these.
        init();  //系统初始化。包括绑定显示组件、获取或设置成全相关变量

        getFatherList();  //获取父栏目列表并显示
        getChildList();	 

        otherThing(); //获取订阅栏目、绑定设置按钮并启动服务
        menuThing();
        // The sync task started in otherThing opens its own helper, so closing the shared handle
        // here does not stop it. Later readers reopen the handle through dbConnect.
        dbClose();	//数据库关闭		
        
        Listeners();//事件注册
        
        // Lets other screens finish this activity by broadcasting EXIT_APP_ACTION. onDestroy
        // unregisters the receiver.
        IntentFilter finishFilter =new IntentFilter();
        finishFilter.addAction(EXIT_APP_ACTION);
        registerReceiver(finishAppReceiver,finishFilter);
   	}
   
    @Override
    protected void onStart() {
    	super.onStart();
    	 // The subscribe flag is cleared in the task's onPostExecute only after a successful sync.
    	 // getChildList here rebuilds the pages from local data at once, and the task rebuilds
    	 // them again when it finishes.
    	 if (mydata.isSubAction())//判断采编订阅是否采取操作，来执行getMyBelongsQun函数
    	 {
             String post_url2 = getResources().getString(R.string.Server_Addr) + "GetMyBelongsQun";
         	 GetMyBelongsQunTask getmybelongsquntask= new GetMyBelongsQunTask(MainStudio.this);
             getmybelongsquntask.execute(new String[]{mydata.getSid().toString(),post_url2});
    		 getChildList();
    	 }
    }
   	/*
   	 * 说明：系统初始化。包括绑定显示组件、获取或设置成全相关变量	
   	 */
   	private void init(){
   		
   		mymainpagefragmentlist =new HashMap<String,MainPageSectionFragment>();
   		mainpagefragmentlist = new ArrayList<MainPageSectionFragment>();
   		mLayout = (AnimationLayout) findViewById(R.id.animation_layout);
   		search_word = (EditText) findViewById(R.id.search_word);

        mLayout.setListener(this);
        // getPreferences(0) is this activity's private preferences file. The sidebar opens by
        // itself on the first launch only, because false is stored right after.
        SharedPreferences sp = this.getPreferences(0);
        boolean isFirstBoot = sp.getBoolean("isFirstBoot",true);
        
        if(isFirstBoot){
        	mLayout.openSidebar();
        	SharedPreferences.Editor edit = sp.edit();
        	edit.putBoolean("isFirstBoot",false).commit();
        }

        FatherQunList =new  ArrayList<HashMap<String,String>>();
        mList = (ListView) findViewById(R.id.sidebar_list);
        
        SonQunList = new ArrayList<HashMap<String,String>>();
        
        mSectionsPagerAdapter=new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        
        //这行代码设置了mSecionsPagerAdapter
        //中的getItem(int i)方法可以获得mSectionsPagerAdapter中的Fragment。
        //mViewPage的作用就是把每页的内容如Fragment联动起来。
        
        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);//别动画预留
        mydatabasehelper=new MyDatabaseHelper(MainStudio.this,getResources().getString(R.string.db),null,1);
        db=mydatabasehelper.getReadableDatabase();
        mydata = (MyData) this.getApplicationContext();
        context = this.getApplicationContext();
        
        //判断能否正常并是否正常登录后进入
        if(mydata!=null&&mydata.getSid()!=null&&mydata.getUserName()!=null&&mydata.isLoginstatu()){
	        ChooseFather_ID=DefaultFatherID();
       
        }else{
        	mydata.setSid("");
        	mydata.setLoginstatu(false); 
        	android.os.Process.killProcess(android.os.Process.myPid());
        	
        }
   	}
    /*
     * 说明：确定子栏目的默认选择
     */
    private String DefaultFatherID(){
    	// Collects the Qun_ID of every row whose Father_ID is the school number and returns the
    	// smallest as a string. For example, rows with IDs "30", "7" and "12" return "7". If there
    	// are no rows, or the db is closed, it returns "0000". Integer.parseInt throws
    	// NumberFormatException if an ID is not numeric.
    	checkQunList=new ArrayList<String>();
    	String checksql="select Title,Qun_ID from qun where UserName = ? and Father_ID = '"+mydata.getSchoolNo()+"'";
    	if(db!=null&&db.isOpen()){
			Cursor cursor=db.rawQuery(checksql, new String[]{mydata.getUserName()});//打开数据库游标,找到序号
			if(db!=null&&db.isOpen()&&cursor.getCount()!=0){
				while(db!=null&&db.isOpen()&&cursor.moveToNext()){
					checkQunList.add(cursor.getString(1));
				}
				// This is the starting value for the search for the minimum. The first smaller ID
				// replaces it.
				int smallQunID=1999999;
				for(int i=0;i<checkQunList.size();i++){
					if(smallQunID>Integer.parseInt(checkQunList.get(i))){
						smallQunID=Integer.parseInt(checkQunList.get(i));
					}
				}
				return Integer.toString(smallQunID);
			}else{
				return "0000";
			}
    	}else{
    		return "0000";
		}
    }	
    
    
    private void Listeners(){
    	
    	search_word.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens search on ACTION_DOWN. It returns false so the EditText still handles the
				// touch itself.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					Intent intent =new Intent(MainStudio.this,SearchArticle.class);
					startActivity(intent);
					
				}
				return false;
			}
    		
		});
        // Each page callback only queries isOpening and ignores the result.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { mLayout.isOpening();}

            @Override
            public void onPageScrolled(int arg0, float arg1,int arg2) { mLayout.isOpening();}
           
            @Override
            public void onPageScrollStateChanged(int arg0) { mLayout.isOpening();}
        });

		mList.setSelector(R.drawable.leftlistbackgroud);
        // On a sidebar click: close the sidebar, record the chosen parent and the click state,
        // rebuild the sidebar, then fill SonQunList for the new parent and notify the pager.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            	mList.setClickable(true);   
            	if(mLayout.isOpening()){
                	mLayout.closeSidebar();
                }
            	// These must be set before notifyDataSetChanged below, so that getItemPosition
            	// returns POSITION_NONE and the pager drops its old pages.
            	SortChanged=true;
            	SortChangedNum=0;
                ChooseFather_ID=FatherQunList.get(pos).get("Qun_ID");
                mainpagefragmentlist.clear();
            	mList.setClickable(false);
            	mViewPager.setCurrentItem(0);
            	isLeftlistClick = true;
            	positionClick = pos;
            	clickName = FatherQunList.get(pos).get("Qun_Title");
                // Rebuilds the sidebar adapter with the new positionClick and clickName, so the
                // clicked row is shown as chosen.
                getFatherList();                
                if(ChooseFather_ID=="1111"){ //如果为收藏夹
                	getCollectionList();	
                }else if(ChooseFather_ID=="11111"){   
                	Intent intent =new Intent(MainStudio.this,ShakeActivity.class);
        			startActivity(intent);
                }else if(ChooseFather_ID=="999"){            	
                	Intent intent =new Intent(MainStudio.this,SubscribeOfFirst.class);
        			startActivity(intent);
            	}else{
                	getChildList();
                }
                // Reset to 0 so that the getItemPosition calls made by notifyDataSetChanged look
                // at the first page.
                CurrentSecPosition=0;
                mSectionsPagerAdapter.notifyDataSetChanged();
            }
        });  
    }
    
    private void menuThing(){
    }
    
    private void otherThing(){
    	
        // The task receives the session id and the endpoint URL made from the Server_Addr
        // resource. Its params must stay in that order.
        String post_url2 = getResources().getString(R.string.Server_Addr) + "GetMyBelongsQun";

        GetMyBelongsQunTask getmybelongsquntask= new GetMyBelongsQunTask(MainStudio.this);
        getmybelongsquntask.execute(new String[]{mydata.getSid().toString(),post_url2});
        
        settingButton();
        Intent intent2=new Intent();
        intent2.setAction("com.fenlalio.RecieveNews");
        // Sets the package so the action-only Intent targets a service of this app.
        intent2.setPackage(getPackageName());   //不带包名的隐式Service Intent会被拒绝
		startService(intent2);
		
		Intent intentclean2 = new Intent(this,CleanDataService.class);
		startService(intentclean2);
    }
    /*
     * 说明：从服务器获取当前用户订阅的栏目并更新本地数据库。
     */
	public class GetMyBelongsQunTask extends AsyncTask<String, Integer, String> {	
		
		private Context context;
		JSONObject jo = null;
		private MyData mydata;
		private MyDatabaseHelper mydatabasehelper;
	    private SQLiteDatabase db;
	    ArrayList<String> myqun;
	    String warninfo;

		public GetMyBelongsQunTask(Context context) {
			this.context = context;
			qunlist = new ArrayList<HashMap<String,String>>();
			mydata = (MyData) context.getApplicationContext();
			myqun=new ArrayList<String>();
	        mydatabasehelper=new MyDatabaseHelper(context,
	        		MainStudio.this.getResources().getString(R.string.db),null,1);
	        db=mydatabasehelper.getReadableDatabase();
		}
		@Override
		protected void onPreExecute() {
			
		}
		String sqldel;
		String sql;
		private ArrayList<HashMap<String,String>> groupList = new ArrayList<HashMap<String,String>>();
		int statu=0;
		ArrayList<String> myqun1 =new ArrayList<String>();
	    JSONArray msgarry = null;//监听信息数组

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the sid and params[1] is the post URL, matching both execute calls in
			// the activity.
			sid = params[0];  //所有参数记录到params中
			post_url = params[1];
			querydata();
			getGroupList();	
			return null;
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {//异步任务执行成功后再警醒数据展示
			// statu stays 0 when the response is null or cannot be parsed, and then the UI is
			// refreshed only if the server's status equals Config.Success.
			if (statu==Config.Success){
		        if(mydata.isSubAction()) //如果订阅动作时触发该类的
		        	mydata.setSubAction(false);   
			    if (groupList.size()==0) Toast.makeText(context, "暂无记录", Toast.LENGTH_SHORT).show();
			    else{
			        // The sidebar stays unclickable while both lists are rebuilt, and is clickable
			        // again afterwards.
			        mList.setClickable(false);
			        getFatherList(); 
			        getChildList();	 	        	
	                mList.setClickable(true);
	                // dbClose closes the activity's shared handle, and db.close closes the task's
	                // own handle.
	                dbClose();	//数据库关闭	
	                db.close();
			    }
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		String result2 ;
		String post_url;
		String sid;
		private String photopath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
		/**
		 * Posts the sid and reads a JSON object with statu and a qun array. Each entry is added to
		 * groupList, its logo path goes into URLs, and its row is updated if its Qun_ID was
		 * already stored locally or inserted if not. Then the user's rows not in the response are
		 * deleted. For example, local IDs 3 and 5 with server IDs 3 and 8 mean 3 is updated, 8 is
		 * inserted and 5 is deleted.
		 */
		protected void getGroupList(){ 
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
	        params2.add(new BasicNameValuePair("sid", sid));
	        Url_Post mylogin=new Url_Post(post_url);  
	        result2 =mylogin.GetLoginResult(params2);
	        
	        if(result2!=null){
	            try {
					jo = new JSONObject(result2);
					statu = jo.getInt("statu");
					Warn mywarn = new Warn(jo);
					warninfo+=mywarn.showWarn();
				} catch (JSONException e) {
		            e.printStackTrace();
				}
				JSONArray msgarry = null;
				if(statu==Config.Success){
		            try {
		            	msgarry = jo.getJSONArray("qun");
					} catch (JSONException e) {
			            e.printStackTrace();
					}
					if(msgarry!=null){
						URLs = new String[msgarry.length()];
						for(int i = 0 ; i < msgarry.length() ; i++){

	            			JSONObject arry;
							try {
								arry = (JSONObject)msgarry.get(i);
		            			HashMap<String,String> qun1=new HashMap<String,String>();
		                		qun1.put("Qun_ID", Integer.toString(arry.getInt("qun_ID")));
		                		qun1.put("Title", arry.getString("title").trim());
		                		qun1.put("Qun_Gonggao", arry.getString("qun_Gonggao"));
		                		
		                		URLs[i] = "http://www.newsportal.example/Manage/"+arry.getString("qun_Logo");
		                		qun1.put("CreateDate", arry.getString("createDate"));

		                		groupList.add(qun1);
		                		// An update rewrites only the title, announcement and logo, and
		                		// keeps the stored Father_ID and CreateDate.
		                		if(myqun.contains(Integer.toString(arry.getInt("qun_ID")))){
		                			sql="update qun set Title = ?,Qun_Gonggao=?,Qun_Logo=? where UserName =? and Qun_ID = ?";
		                			Object[] updateArgs=new Object[]{arry.getString("title"),arry.getString("qun_Gonggao"),arry.getString("qun_Logo"),
		                					mydata.getUserName(),Integer.toString(arry.getInt("qun_ID"))};
		                			// If the handle is closed partway through, return leaves the
		                			// remaining entries and the delete step undone.
		                			if(db!=null&&db.isOpen()){
		                				db.execSQL(sql,updateArgs);
		                			}else return;
		                		}else{
		                			sql="insert into qun(UserName,Qun_ID,Title,Qun_Gonggao,Qun_Logo,Father_ID,CreateDate)  values(?,?,?,?,?,?,?)";
		                			Object[] insertArgs=new Object[]{mydata.getUserName(),Integer.toString(arry.getInt("qun_ID")),arry.getString("title"),
		                					arry.getString("qun_Gonggao"),arry.getString("qun_Logo"),arry.getString("father_ID"),
		                					arry.getString("createDate")};
		                			if(db!=null&&db.isOpen()){
		                				db.execSQL(sql,insertArgs);
		                			}else return;
		                			// Recording the new ID stops a second insert if the same ID
		                			// appears again later in this response.
		                			if(!myqun.contains(Integer.toString(arry.getInt("qun_ID")))){
		                				myqun.add(Integer.toString(arry.getInt("qun_ID")));
		                			}
		                		}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						//数据库中删除本地多余的栏目。
						sqldel="";
						// Builds a comma-separated list of the received Qun_IDs for the NOT IN
						// clause, then drops the trailing comma.
						for(int j=0;j<groupList.size();j++){
							sqldel+=groupList.get(j).get("Qun_ID")+",";
						}
						if(sqldel.length()>0){
							sqldel=sqldel.substring(0,sqldel.length()-1);
						}
						sqldel="delete from qun where UserName = ? and qun_ID NOT IN("+sqldel+")";
						if(db!=null&&db.isOpen()){
							db.execSQL(sqldel,new Object[]{mydata.getUserName()});
						}
		            }else{
		            	// When the response has no qun array, URLs gets 100 empty slots.
		            	URLs = new String[100];
		            }
					
				}

			}
		}
		/*
		 * 说明：返回时界面更新
		 */
		private void updateview() {
	    	// Rebuilds FatherQunList with the same three fixed entries as getFatherList plus the
	    	// user's rows under the school number. It reopens the task's handle if closed, and
	    	// then refreshes the pager at CurrentSecPosition. It does not reset the sidebar
	    	// adapter.
	    	FatherQunList.clear();
		    HashMap<String,String> colectMap=new HashMap<String,String>();
		    //固定项：收藏夹、所有栏目、摇一摇
		    colectMap.put("Qun_Title", "收藏夹".toString());
		    colectMap.put("Qun_ID", "1111");
		    colectMap.put("ArticleNum", "0");
		    FatherQunList.add(colectMap);
		    
		    HashMap<String,String> allMap=new HashMap<String,String>();
		    allMap.put("Qun_Title", "所有栏目".toString());
		    allMap.put("Qun_ID", "0000");
		    allMap.put("ArticleNum", "0");
		    FatherQunList.add(allMap);
		    
		    HashMap<String,String> shakeMap=new HashMap<String,String>();
		    shakeMap.put("Qun_Title", "摇一摇".toString());
		    shakeMap.put("Qun_ID", "11111");
		    shakeMap.put("ArticleNum", "0");
		    FatherQunList.add(shakeMap);
		    //数据库中查询数据并显示。
		    if(db.isOpen()==false){
		        mydatabasehelper=new MyDatabaseHelper(context,
		        		context.getResources().getString(R.string.db),null,1);
		        db=mydatabasehelper.getReadableDatabase();
		    }
			String sql2="select Title,Qun_ID from qun where UserName = ? and Father_ID = '"+mydata.getSchoolNo()+"'";

			Cursor cursor=db.rawQuery(sql2, new String[]{mydata.getUserName()});
			if(cursor.getCount()!=0){
				while(cursor.moveToNext()){

					HashMap<String,String> qun=new HashMap<String,String>();
					qun.put("Qun_Title", cursor.getString(0));
					qun.put("Qun_ID", cursor.getString(1));
					FatherQunList.add(qun);
				}
			}
			if (FatherQunList.size()<=2){
				dialog2();
			}
			mSectionsPagerAdapter.notifyDataSetChanged();
	        mViewPager.setCurrentItem(CurrentSecPosition);
		}
		
		private ArrayList<HashMap<String,String>> qunlist=null;
		/**
		 * dbConnect reopens the activity's shared handle, while the query below uses the task's
		 * own db field.
		 */
		private void querydata(){
	        dbConnect();
	        
			String fetchqun="select Qun_ID from qun where UserName = ?";
			if(db!=null&&db.isOpen()){
				Cursor cursor=db.rawQuery(fetchqun, new String[]{mydata.getUserName()});
				while(db!=null&&db.isOpen()&&cursor.moveToNext()){
					myqun.add(cursor.getString(0));
				}
			}
		}
	}
	 /*
	  * 说明：子栏目列表。
	  */

    private void getChildList(){

    	// For "0000", the pages are rows whose Father_ID is the school number or 0, sorted by
    	// Father_ID and then Qun_ID. Otherwise they are rows whose Father_ID equals
    	// ChooseFather_ID. The pager is notified only when the handle is open.
    	String sql2;	
    	if(ChooseFather_ID=="0000"){
    		sql2="select Title,Qun_ID from qun where UserName = ? and ( Father_ID = '"+mydata.getSchoolNo()+"' or Father_ID=0 ) order by Father_ID,Qun_ID ASC";
    	}else {
        	sql2="select Title,Qun_ID from qun where UserName = ? and Father_ID = '"+ChooseFather_ID+"'";
    	}
    	SonQunList.clear();
    	// The handle may have been closed by onCreate's dbClose or by the task, so it is reopened
    	// before querying.
    	dbConnect();	//onCreate已关闭数据库，onStart时重新打开
    	if(db!=null&&db.isOpen()){
			Cursor cursor=db.rawQuery(sql2, new String[]{mydata.getUserName()});//打开数据库游标	
			if(db!=null&&db.isOpen()&&cursor.getCount()!=0){
				while(db!=null&&db.isOpen()&&cursor.moveToNext()){
					HashMap<String,String> qun=new HashMap<String,String>();
					qun.put("Qun_Title", cursor.getString(0));
					qun.put("Qun_ID", cursor.getString(1));
					SonQunList.add(qun);
				}
			
			}
			mSectionsPagerAdapter.notifyDataSetChanged();
    	}

    }
    /**
     * Replaces the pages with a single entry whose Qun_ID is "111".
     */
    private void getCollectionList(){
    	SonQunList.clear();	    	
		HashMap<String,String> qun=new HashMap<String,String>();
		qun.put("Qun_Title", "我的收藏");
		qun.put("Qun_ID", "111");
		SonQunList.add(qun);
		
    }
    /**
     * Replaces the pages with a single "shake" entry, an ID that getItem treats as a special case.
     */
    private void getSharkList(){
    	SonQunList.clear();	    	
		HashMap<String,String> qun=new HashMap<String,String>();
		qun.put("Qun_Title", "shake");
		qun.put("Qun_ID", "shake");
		SonQunList.add(qun);
		
    }
    /*
     * 说明：父栏目列表(显式的栏目)
     */
    private void getFatherList(){
	    // The sidebar order is favorites (1111), all sections (0000), shake (11111), the user's
	    // rows under the school number, and then more channels (999). A new adapter is built on
	    // every call.
	    String sql="select Title,Qun_ID from qun where UserName = ? and Father_ID = '"+mydata.getSchoolNo()+"'";
		FatherQunList.clear();
	    HashMap<String,String> colectMap=new HashMap<String,String>();
	    //固定项：收藏夹、所有栏目、摇一摇
	    colectMap.put("Qun_Title", "收藏夹".toString());
	    colectMap.put("Qun_ID", "1111");
	    colectMap.put("ArticleNum", "0");
	    FatherQunList.add(colectMap);
	    
	    HashMap<String,String> allMap=new HashMap<String,String>();
	    allMap.put("Qun_Title", "所有栏目".toString());
	    allMap.put("Qun_ID", "0000");
	    allMap.put("ArticleNum", "0");
	    FatherQunList.add(allMap);
	    
	    HashMap<String,String> shakeMap=new HashMap<String,String>();
	    shakeMap.put("Qun_Title", "摇一摇".toString());
	    shakeMap.put("Qun_ID", "11111");
	    shakeMap.put("ArticleNum", "0");
	    FatherQunList.add(shakeMap);
	    Cursor cursor;
	    //数据库中查询数据并显示。
	    if(db!=null&&db.isOpen()){
	    	cursor=db.rawQuery(sql, new String[]{mydata.getUserName()});
	    }else{
	    	dbConnect();
	    	cursor=db.rawQuery(sql, new String[]{mydata.getUserName()});
	    }
		if(cursor.getCount()!=0){
			while(db!=null&&db.isOpen()&&cursor.moveToNext()){
				HashMap<String,String> qun=new HashMap<String,String>();
				qun.put("Qun_Title", cursor.getString(0));
				qun.put("Qun_ID", cursor.getString(1));
				FatherQunList.add(qun);
			}
		}
		HashMap<String,String> moreMap=new HashMap<String,String>();
	    moreMap.put("Qun_Title", "更多频道".toString());
	    moreMap.put("Qun_ID", "999");
	    moreMap.put("ArticleNum", "0");
	    FatherQunList.add(moreMap);
	    myAdapter = new MyNewAdapter(context,FatherQunList,isLeftlistClick,positionClick,clickName);
		mList.setAdapter(myAdapter);
    	
	}
    /**
     * Opens a new helper only when the handle is closed. It expects db to be non-null, which init
     * ensures.
     */
    private void dbConnect(){
    	if(!db.isOpen()){
            mydatabasehelper=new MyDatabaseHelper(MainStudio.this,getResources().getString(R.string.db),null,1);
            db=mydatabasehelper.getReadableDatabase();
            
    	}
    }
    /**
     * Closes the handle and its helper together, so dbConnect later builds a new helper.
     */
    private void dbClose(){
		if(db.isOpen() && db!=null){
			db.close();
			if(mydatabasehelper!=null)mydatabasehelper.close();
		}
	}
	
  /*
   * 说明：绑定设置按钮
   */
    private void settingButton(){
    	// Binds the settings button, which opens the settings screen.
    	settingBut = (Button) findViewById(R.id.settingButton);
    	settingBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(MainStudio.this,SetttingActivity.class);
				MainStudio.this.startActivity(intent);
				
			}
		});
    }
    /*
     * 说明：子栏目页面适配器
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
        	
        	// Records the requested index, which getItemPosition later reads.
        	CurrentSecPosition=i;
    		// Creates and caches a new fragment when none is cached for this Qun_ID and the ID is
    		// not "shake", and always does so for index 0. Otherwise it returns the cached one.
    		// For example, the first request for ID "7" creates a fragment, and the next one
    		// reuses it.
    		if(mymainpagefragmentlist.get(SonQunList.get(i).get("Qun_ID").toString())==null&&!(SonQunList.get(i).get("Qun_ID").equals("shake"))||i==0){
                fragment =new MainPageSectionFragment(SonQunList.get(i).get("Qun_ID"));
                mymainpagefragmentlist.put(SonQunList.get(i).get("Qun_ID"), fragment);
                return fragment;
        	}else{
        		return  mymainpagefragmentlist.get(SonQunList.get(i).get("Qun_ID").toString());
        	}
        }

        @Override
        public int getCount() {
        	return SonQunList.size();
        }
     
 
        @Override
        public CharSequence getPageTitle(int position) {
        	// Indexes beyond the list return null instead of throwing.
        	return SonQunList.size()<=position?null:SonQunList.get(position).get("Qun_Title").toString();
        }
        @Override
        public int getItemPosition(Object object){
        	// Ignores the object argument and checks only the page at CurrentSecPosition. It
        	// returns POSITION_UNCHANGED when that index is valid, has a cached fragment and no
        	// sort change is pending. Otherwise it returns POSITION_NONE, counts the call, and
        	// clears SortChanged on the second counted call after a sidebar click.
        	if(CurrentSecPosition<SonQunList.size()&&(mymainpagefragmentlist.get(SonQunList.get(CurrentSecPosition).get("Qun_ID").toString())!=null)&&!SortChanged){
        		return POSITION_UNCHANGED;
        	}else{
        		SortChangedNum++;
        		if(SortChanged&&SortChangedNum==2) SortChanged=false;
        		return POSITION_NONE;
        	}
        }
     
    }
	

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_studio, menu);
        return true;
    }

    /**
     * Its public signature with one View parameter is the one android:onClick needs for a layout
     * click handler.
     */
    public void onClickContentButton(View v) {
        mLayout.toggleSidebar();
    }
    
    public void onClickSearchtText(View v) {
        Intent intent =new Intent(this,SearchArticle.class);
		this.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(mLayout.isOpening())
            mLayout.closeSidebar();
        else
        	finish();
    }

    @Override
    public void onSidebarOpened() {

    }

    @Override
    public void onSidebarClosed() {

    }

    /**
     * Closes the sidebar and returns false.
     */
    @Override
    public boolean onContentTouchedWhenOpening() {
        mLayout.closeSidebar();
        return false;
    }
    /**
     * Offers to open the subscription screen. Cancel only dismisses the dialog.
     */
    protected void dialog2() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainStudio.this);
	    builder.setMessage("你没有订阅任何资讯，去订阅?");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	Intent intent =new Intent(MainStudio.this,SubscribeActivityIndex.class);
	        	startActivity(intent);
			}});
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 
			
			}});
	    builder.create().show();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home runs the SetNotification action and then finishes the activity.
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			SetNotification setnotification = new SetNotification(this);
			setnotification.setNotificationDo();
			
			finish();
		}
		else if (KeyEvent.KEYCODE_BACK == keyCode) {
			dialog();
			// Returning true keeps the default back handling from running, so only the exit dialog
			// decides.
			return true;	//由退出对话框决定是否退出
		}else if(KeyEvent.KEYCODE_MENU == keyCode){
			// Menu opens the sidebar when it is closed and closes it when it is open.
			if(!mLayout.isOpening())
				mLayout.toggleSidebar();
			else
				mLayout.closeSidebar();
		}				
		return super.onKeyDown(keyCode, event);
	} 
	
	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
	}
	  /**
	   * Confirm finishes the activity and then kills the whole process. Cancel only dismisses the
	   * dialog.
	   */
	  protected void dialog() {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(MainStudio.this);
		    builder.setMessage("确定要退出吗?");
		    builder.setTitle("提示");
		    builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					MainStudio.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		    builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();  
				
				  }
				});
		    builder.create().show();
					
		}
		protected static final String EXIT_APP_ACTION = "com.fenlalio.main.exitapp";
		protected BroadcastReceiver finishAppReceiver  =new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only the exit action finishes the activity, and intents with a null action are
				// ignored.
				if(action!=null && action.equals(EXIT_APP_ACTION))
					MainStudio.this.finish();				
			}
		};
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Matches the registerReceiver call in onCreate.
			unregisterReceiver(finishAppReceiver);
					
		}
}
