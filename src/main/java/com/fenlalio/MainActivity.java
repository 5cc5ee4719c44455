/*
 * Shows the main two-pane screen: a left list of subscribed columns with unread counts and a right
 * list of articles, both filled from a local SQLite database and filtered by the logged-in user
 * name. onCreate checks the session held in the shared MyData application object and ends the
 * process if no one is logged in; otherwise it builds the article pane first, then the long-press
 * menu, scrolling, left list and settings button, and starts two services. Each onStart reads
 * refresh flags in MyData and either rebuilds both lists from the database or starts
 * GetAllArticleTask and GetMyBelongsQunTask. Those tasks post to the server, write the returned
 * JSON into the article and qun tables, and refill the shared lists data and data2 on the UI
 * thread. Scrolling to the end of a long article list starts GetFreshArticleTask to fetch more.
 */
package com.fenlalio;

import Config.Config;
import Adapter.ArticleListAdapter;
import Adapter.MyQunListAdapter;

import Model.SetNotification;
import Model.myPopwindow;

import Task.SoftWareUpdateTask;

import Warn.Warn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalio.service.CleanDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnScrollListener, so onScroll and onScrollStateChanged at the end of the
 * class drive loading more articles. The inner task classes are non-static, so they read and
 * rewrite this activity's lists, adapters and views directly.
 */
@SuppressLint("ShowToast")
public class MainActivity extends Activity implements OnScrollListener{
	/**
	 * Button that toggles the sliding panes; it is assigned in initContent and gets its listener
	 * in bandingScroll, so initContent must run first.
	 */
	private RadioButton b1;
	private Button settingButton;
	/**
	 * Popup from the most recent long press; each long press replaces it, and either of its two
	 * buttons dismisses it.
	 */
	private  myPopwindow popwindow;
	/**
	 * Row view of the last long-pressed item, kept so the read button can grey that row's title
	 * without reloading the list.
	 */
	View tempview;
	private SlidingLayout slidingLayout;//主界面布局
	private ListView leftlist;	//左边栏目列表
	private ListView contentListView;    //右边文章列表
	/**
	 * Connection opened in onCreate and closed in onDestroy; all list-building code on the UI
	 * thread uses it, while each task opens and closes its own connection.
	 */
	private SQLiteDatabase db=null;
	/**
	 * Application object cast to MyData; it holds the session id, user name, login flag and the
	 * two refresh flags that onCreate and onStart read.
	 */
	MyData mydata = null;
	/**
	 * Position of the last long-pressed row; the popup buttons use it as an index into data2.
	 */
	int temp;  
	/**
	 * adapter1 shows data in the left list and adapter2 shows data2 in the article list. Both keep
	 * the same list objects, so refresh code clears and refills data and data2 in place instead of
	 * assigning new lists.
	 */
	SimpleAdapter adapter1;
	SimpleAdapter adapter2;
	/**
	 * Endpoint URLs built in onCreate: post_url goes to GetAllArticleTask, post_url2 to
	 * GetMyBelongsQunTask and post_refresh_url to GetFreshArticleTask.
	 */
	String post_url;  
	String post_url2;
	String post_refresh_url;
	/**
	 * Rows of the left list, each a map with Title, Qun_ID and ArticleNum. The first two rows are
	 * always the fixed favorites and all-columns entries, followed by the user's stored columns.
	 */
	ArrayList<HashMap<String, Object>> data=null;
    /**
     * Rows of the article list with the keys Article_ID, Title, Abstract, PubTime and Is_Readed.
     * Row positions match contentListView positions, and the click and long-press handlers depend
     * on that when they look up Article_ID.
     */
    ArrayList<HashMap<String, Object>> data2=null;
    ArrayList<HashMap<String, Object>> data3=null;
    /**
     * Shown by onScrollStateChanged before GetFreshArticleTask starts, and dismissed in that
     * task's onPostExecute.
     */
    private ProgressDialog progressDialog;  
    private MyDatabaseHelper mydatabasehelper;//定义成员变量。重要
	/**
	 * Read only by GetAllArticleTask.updateview, where it selects which column's articles to list.
	 */
	private String Qun_ID;
	/**
	 * Notification ids: GetAllArticleTask posts its new-article notice under
	 * NOTIFICATION_BASE_NUMBER, and onStart cancels NOTIFICATION_APP_NUMBER.
	 */
	static int NOTIFICATION_BASE_NUMBER = 10;
	static int NOTIFICATION_APP_NUMBER = 12;
	/**
	 * Load-more latch: onScroll sets it to 1 when the end of a list with more than six rows is
	 * visible, and onScrollStateChanged acts on it and resets it to 0 when scrolling stops.
	 */
	int flag=0;
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);  
		data=new ArrayList<HashMap<String, Object>>();
		// Opens the helper with the database name taken from resources and schema version 1; each
		// task creates its own helper with the same arguments, so all of them work on the same
		// file.
		mydatabasehelper= new MyDatabaseHelper(this,getResources().getString(R.string.db), null, 1); 
		// The long-press handlers also run UPDATE statements on this handle. That works because
		// getReadableDatabase returns the writable database unless the database can only be opened
		// read-only.
		db = mydatabasehelper.getReadableDatabase();  
		mydata = (MyData) getApplicationContext();//获取当前用户信息
		post_url=getResources().getString(R.string.Server_Addr)+"GetArticle";    //获取文章的接口网址
        post_url2=getResources().getString(R.string.Server_Addr)+"GetMyBelongsQun";     //获取已订阅栏目的接口网址
        post_refresh_url=getResources().getString(R.string.Server_Addr)+"GetRefreshArticle";    //加载更多文章的接口网址
		//判断此用户是否已经登录，如果没有就结束进程
		if(mydata!=null&&mydata.getSid()!=null&&mydata.getUserName()!=null && mydata.isLoginstatu()==true){
			// The update check runs as its own AsyncTask and is started before any list is built.
			SoftWareUpdateTask softwareupdatetask = new SoftWareUpdateTask(MainActivity.this);
			softwareupdatetask.execute();
			
			// initContent must be called first because it assigns slidingLayout, b1 and
			// contentListView, and the next three calls use them; any other order gives a
			// NullPointerException.
			initContent();    //  文章列表
			favoriteOrReaded(); //列表长按事件，标记已读/收藏
			bandingScroll();     //页面滚动事件 
			initLeft();          //栏目列表
			settingButton();     //设置按钮事件  跳转
			
			
			
			// Starts the news service by its action name and not by its class.
			Intent serviceri0 = new Intent();
			serviceri0.setAction("com.fenlalio.RecieveNews");
			serviceri0.setPackage(getPackageName());   //不带包名的隐式Service Intent会被拒绝
			startService(serviceri0);
			
			//开始时候运行后台清除数据服务
			Intent CleanDataService = new Intent (this,CleanDataService.class);
			// Runs on every onCreate that passes the login check.
			startService(CleanDataService);
			
		}else{
			// Clears the session id and login flag before ending the process, so the next launch
			// starts in a logged-out state.
			mydata.setSid("");
			mydata.setLoginstatu(false);
			android.os.Process.killProcess(android.os.Process.myPid());}
	}




	/*
	 * 事件集合
	 */
	private void bandingScroll(){
		// Passes the article list to the sliding layout so it can handle swipes that start on the
		// list.
		slidingLayout.setScrollEvent(contentListView);      //页面滑动事件获取
		// Toggles panes: if the left pane is visible it slides to the right pane, otherwise to the
		// left.
		b1.setOnClickListener(new Button.OnClickListener() { //页面滑动按钮
			public void onClick(View v) {
				if (slidingLayout.isLeftLayoutVisible()) {
					slidingLayout.scrollToRightLayout();
				} else {
					slidingLayout.scrollToLeftLayout();
				}
			}
		});
		
		// Registers the activity itself, so the load-more logic in onScroll and
		// onScrollStateChanged applies only to the article list.
		contentListView.setOnScrollListener(this);      //listview 滚动加载新的文章
		
	}
	
	/*
	 * 设置按钮注册事件
	 */
	private void settingButton(){
		settingButton=(Button) findViewById(R.id.settingBut);
		// Opens the same OtherFunctionActivity as the Menu key in onKeyDown.
		settingButton.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,OtherFunctionActivity.class);
      		    startActivity(intent);
			
			}});
	}

	/*
	 * 文章标记已经读和收藏事件监听
	 */
	private void favoriteOrReaded(){
		// A long press opens a popup with collect and mark-read buttons for the pressed article.
		contentListView.setOnItemLongClickListener (new OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pressed row is stored in fields because the popup button listeners run after
				// this method returns. A second long press overwrites temp and tempview, so the
				// buttons always act on the latest pressed row.
				temp=position;  //temp 为当前长按列表中的位置
				tempview=view;
				popwindow = new myPopwindow(parent.getContext(),R.layout.popwindow);	
				int width=popwindow.getWidth();
				int scrw=getResources().getDisplayMetrics().widthPixels;
				// Centers the popup horizontally: with a 1080-pixel screen and a 600-pixel popup,
				// x = (1080-600)/2 = 240.
				int x=(scrw-width)/2;
				// Vertical offset from the row: with a 200-pixel popup and 120-pixel rows, y =
				// 200-240+50 = 10.
				int y=popwindow.getHeight()-view.getHeight()*2+50;
				popwindow.showAsDropDown(view,x,y);
				View mView=popwindow.getView();
				Button collect=(Button) mView.findViewById(R.id.bt_collect_popwindow);
				Button read=(Button) mView.findViewById(R.id.bt_read_popwindow);
				collect.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Sets Is_Collection=1 for the pressed article's Article_ID; the favorites
						// entry in the left list later selects articles by this flag.
						String sql="update article set Is_Collection=1 where Article_ID =";
						sql+=data2.get(temp).get("Article_ID");
						db.execSQL(sql);
						if(popwindow!=null){
							popwindow.dismiss();
						}}});
				read.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Sets Is_Readed=1, which removes the article from the unread counts that
						// initLeft and onStart compute on later rebuilds.
						String sql="update article set Is_Readed=1 where Article_ID =";
						sql+=data2.get(temp).get("Article_ID");
						db.execSQL(sql);
						// Greys the pressed row's title at once, so the list does not need a
						// reload after marking an article as read.
						TextView ContentTitle = (TextView) tempview.findViewById(R.id.TitleContent);
						ContentTitle.setTextColor(getResources().getColor(R.color.whitegray));
						if(popwindow!=null){
							popwindow.dismiss();
						}			
					}});
				// Returns true, so the long press is consumed and no item click follows it.
				return true;
			}});
	}
	
	
	/*
	 * 初始化左边栏目列表 
	 *
	 */
	private void initLeft(){
		// Builds the left list: two fixed entries, then the user's stored columns, then unread
		// counts per column; item clicks fill the article list.
		leftlist = (ListView)findViewById(R.id.list);
		String[] from1 = { "Title","ArticleNum" };
		int[] to1 = { R.id.leftlist,R.id.ArticleNum };
		// A new list is created here, and adapter1 is created on this same list further down;
		// later refreshes must keep using this list object.
		data=new ArrayList<HashMap<String, Object>>();
		// distinct applies to the (Title, Qun_ID) pair, so one Qun_ID stored under two titles
		// gives two entries.
		String sql="select distinct(Title),Qun_ID from qun where UserName=?  order by Title asc";
		Cursor position1=db.rawQuery(sql, new String[]{mydata.getUserName()});     //列出数据库中的所有群,以方便栏目列表显示
		//向数据加入收藏夹和全部栏目这两项
		HashMap<String, Object> colectMap=new HashMap<String, Object>() ;
		
		colectMap.put("Title", "收藏夹".toString());
		// The two fixed entries store Qun_ID as an Integer (1111 and 0), while stored columns
		// store it as a String. setArticleNum compares with equals against a String, so the fixed
		// entries never receive a count and keep 0.
		colectMap.put("Qun_ID", 1111);
		colectMap.put("ArticleNum", 0);
		data.add(colectMap);
		HashMap<String, Object> map2=new HashMap<String, Object>() ;
		map2.put("Title", "所有栏目".toString());
		map2.put("Qun_ID", 0);
		map2.put("ArticleNum", 0);
		data.add(map2);
		if(position1.getCount()!=0){
			while(position1.moveToNext()){			
				HashMap<String, Object> map=new HashMap<String, Object>() ;
				map.put("Title", position1.getString(0).toString());
				map.put("Qun_ID", position1.getString(1).toString());
				map.put("ArticleNum", 0);
				data.add(map);			
			}
		}
		
		// Counts unread articles per Qun_ID for this user. For example, three unread rows with
		// Qun_ID "5" give the pair ("5","3"), and setArticleNum writes "3" into the entry whose
		// Qun_ID is "5".
		String sql8="select Qun_ID,count(Qun_ID) from article  article where Is_Readed =0 and UserName = ? group by Qun_ID order by Article_ID DESC";
		
		Cursor position7=db.rawQuery(sql8, new String[]{mydata.getUserName()});
		if(position7.getCount()!=0){
			while(position7.moveToNext()){
				setArticleNum(position7.getString(0),position7.getString(1));
			}
		}
		// from1 and to1 bind Title and ArticleNum to the two views in each left-list row.
		adapter1 = new MyQunListAdapter(this,data, R.layout.leftlistitem, from1, to1);		
		leftlist.setAdapter(adapter1);    //将整理好的群信息加入左边的群列表中
		leftlist.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// Any click on the left list slides to the article pane before the article list is
				// refilled.
				slidingLayout.setScrollEvent(contentListView);
				slidingLayout.scrollToRightLayout();
				// The branch is chosen by the displayed Title. A stored column whose title equals
				// one of the fixed labels would be handled as that fixed entry.
				String selectItem=((Map<String, String>) leftlist.getItemAtPosition(position)).get("Title");
				if(selectItem.equals("所有栏目")){
					 // All articles of the user, newest PubTime first and with no row limit,
					 // unlike the 100-row limit in initContent.
					 String sql4="select Article_ID,Title,Abstract,PubTime,Is_Readed from article where  UserName=?  order by PubTime DESC";        
				        //下放右边列表的动态加载的文章
					     Cursor position2=db.rawQuery(sql4, new String[]{mydata.getUserName()});
						// Cleared and refilled in place so adapter2, which holds this list, shows
						// the new rows.
						data2.clear();      
						
						if(position2.getCount()!=0){
							while(position2.moveToNext()){
								HashMap<String, Object> map2=new HashMap<String, Object>() ;
								  map2.put("Article_ID", position2.getString(0).toString());
								  map2.put("Title", position2.getString(1).toString());   //列表的题目变量
							     map2.put("Abstract", position2.getString(2).toString());  //列表的简介主变量
							     map2.put("PubTime", position2.getString(3).toString());   //列表的时间变量
							     map2.put("Is_Readed", position2.getString(4).toString());				
							     data2.add(map2);
							}                                                    //列出所有的文章数据				
						}
						contentListView.setAdapter(adapter2);
						adapter2.notifyDataSetChanged();
					
				}else if(selectItem.equals("收藏夹")){				
					// SQLite column names are case-insensitive, so is_Collection matches the
					// Is_Collection column that the collect button sets.
					String collecSQL="select Article_ID,Title,Abstract,PubTime,Is_Readed from article where is_Collection=1 and UserName=?  order by PubTime DESC";;     
					   //下放右边列表的动态加载的文章
					    Cursor collectPosition=db.rawQuery(collecSQL, new String[]{mydata.getUserName()});    
					    data2.clear(); 
					     if(collectPosition.getCount()!=0){
							while(collectPosition.moveToNext()){
								HashMap<String, Object> collectMap=new HashMap<String, Object>() ;
								  collectMap.put("Article_ID", collectPosition.getString(0).toString());
								  collectMap.put("Title", collectPosition.getString(1).toString());   //列表的题目变量
								  collectMap.put("Abstract", collectPosition.getString(2).toString());  //列表的简介主变量
								  collectMap.put("PubTime", collectPosition.getString(3).toString());   //列表的时间变量
								  collectMap.put("Is_Readed", collectPosition.getString(4).toString());		
								  data2.add(collectMap);
							}                                                    //列出所有收藏的文章数据
							contentListView.setAdapter(adapter2);
							adapter2.notifyDataSetChanged();
						}
						
						
						else{
							// Placeholder row shown when there are no favorites. It has no
							// Article_ID, so the click handler below skips it by comparing its
							// title text.
							HashMap<String, Object> collectMap=new HashMap<String, Object>() ;
							collectMap.put("Title", null);
							collectMap.put("Title", "***  您目前还没有收藏过信息呢亲   ***".toString());   //没有收藏时的提示
							collectMap.put("PubTime", null);
							collectMap.put("Is_Readed", "1");		
							data2.add(collectMap);
							contentListView.setAdapter(adapter2);
							adapter2.notifyDataSetChanged();
						} 
				
				}else{
					// position indexes data directly because the left list shows the data maps in
					// the same order. The String cast holds here because the fixed entries, which
					// hold Integer ids, were handled by the branches above.
					String qunid=(String) data.get(position).get("Qun_ID");  
					/*
					 * 获取当前点击列表中的群编号
					 * 动态加载对应消息
					*/           
					String sql3="select Title,Article_ID,Content,PubTime,Abstract,Is_Readed from article where UserName=? and Qun_ID = "+qunid;
					    Cursor position3=db.rawQuery(sql3, new String[]{mydata.getUserName()});
					   // When the column has no articles, data2 holds a single placeholder row
					   // instead.
					   if(position3.getCount()!=0){
							data2.clear();
						   while(position3.moveToNext()){
								HashMap<String, Object> map3=new HashMap<String, Object>() ;
								  map3.put("Title", position3.getString(0).toString());
								  map3.put("Article_ID", position3.getString(1).toString());
								  map3.put("Content", position3.getString(2));
								  map3.put("PubTime", position3.getString(3).toString());
								  map3.put("Abstract", position3.getString(4).toString());
								  map3.put("Is_Readed", position3.getString(5).toString());
							      data2.add(map3); 
							}
					   }else {
						   data2.clear();
						   HashMap<String, Object> map3=new HashMap<String, Object>() ;
							map3.put("Title", null);
							map3.put("Title", "****  此频道暂时还没有信息哦亲    ****".toString());
							map3.put("PubTime", null);
							  map3.put("Is_Readed", "1");
							 data2.add(map3);}
					   contentListView.setAdapter(adapter2);
					   adapter2.notifyDataSetChanged();
								}			
                // Replaces the click listener set in initContent; from the first left-list click
                // on, clicks on both placeholder titles are ignored.
                contentListView.setOnItemClickListener(new OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only rows whose title differs from both placeholder texts open
						// ArticleShow, with the Article_ID of data2 at the same position.
						if(!(((Map<String, String>) contentListView.getItemAtPosition(position)).get("Title")).equals("****  此频道暂时还没有信息哦亲    ****")&&!(((Map<String, String>) contentListView.getItemAtPosition(position)).get("Title")).equals("***  您目前还没有收藏过信息呢亲   ***")){            //查询每个文章详情页面
							    Intent intent = new Intent(MainActivity.this, ArticleShow.class);									
			    		       intent.putExtra("Article_ID", ((String) data2.get(position).get("Article_ID")));
			    		        startActivity(intent);					
						}
						
					}});
				}
			});
		
	 }

	/*
	 * 初始化右边文章列表 
	 *
	 */
	 private void initContent(){
		 // These three views are used by every later setup step, which is why onCreate calls
		 // initContent first.
		 slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		 b1 = (RadioButton) findViewById(R.id.b1);
		 contentListView = (ListView) findViewById(R.id.contentList);
		 // Only three keys are bound to row views; Article_ID and Is_Readed stay in each map for
		 // the click handlers and for ArticleListAdapter.
		 String[] from2 = { "Title","Abstract","PubTime" };
		 int[] to2 = { R.id.TitleContent,R.id.content_brief,R.id.content_time};
		   data2=new ArrayList<HashMap<String, Object>>();

		        // "limit 0,100" means offset 0 and count 100, so the list starts with the newest
		        // 100 articles by PubTime.
		        String sql2="select Article_ID,Title,Abstract,PubTime,Is_Readed from article where UserName=? order by PubTime DESC limit 0,100";        
			     Cursor position2=db.rawQuery(sql2, new String[]{mydata.getUserName()});			
				if(position2.getCount()!=0){
					while(position2.moveToNext()){
						HashMap<String, Object> map2=new HashMap<String, Object>() ;
						  map2.put("Article_ID", position2.getString(0).toString());
						    map2.put("Title", position2.getString(1).toString());   //列表的题目变量
					     map2.put("Abstract", position2.getString(2).toString());  //列表的简介主变量
					     map2.put("PubTime", position2.getString(3).toString());   //列表的时间变量
					     map2.put("Is_Readed", position2.getString(4).toString());			
					     data2.add(map2); 
					}			
					
				}
				// adapter2 is created only here; every later refresh reuses it with the same data2
				// list.
				adapter2 = new ArticleListAdapter(this,data2, R.layout.listitem, from2, to2);
				contentListView.setAdapter(adapter2);
				
			 // The first click listener checks only the empty-column placeholder; initLeft's item
			 // click replaces it with one that checks both placeholders.
			 contentListView.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {	
					if(!(((Map<String, String>) contentListView.getItemAtPosition(position)).get("Title")).equals("****  此频道暂时还没有信息哦亲    ****")){            //查询每个文章详情页面
					    Intent intent = new Intent(MainActivity.this, ArticleShow.class);
					//将文章编号传入文章详情页面
		    		       intent.putExtra("Article_ID", ((String) data2.get(position).get("Article_ID")));
					       
		    		     	        startActivity(intent);			    	        
				}
				}
			}); 
				
	 }
	 
	 
	   /**
	    * Scans the whole of data and writes the count into every entry whose Qun_ID equals the
	    * given string, not just the first, because one id can appear under several titles. The
	    * count is stored as a String.
	    */
	   private void setArticleNum(String Qun_ID,String ArticleNum){
		   for(int i=0;i<data.size();i++){
			   
			   if(data.get(i).get("Qun_ID").equals(Qun_ID))
				   data.get(i).put("ArticleNum", ArticleNum);   
		   }
	   }
	   
	   
	@Override          
 	protected void onDestroy() {    
 		super.onDestroy();    
 		// Closes only the activity's own connection; each task closes its own.
 		db.close();
 	}                                            
	
	@Override
	public void onStart(){
		// onStart runs each time the activity becomes visible, so other screens ask for a reload
		// by setting the refresh flags in MyData.
		super.onStart();
		//开始后清除notification面板上消息
		 NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 // Removes the notification posted under NOTIFICATION_APP_NUMBER whenever the screen is
		 // shown.
		 nm.cancel(NOTIFICATION_APP_NUMBER);
		
      // Rebuilds both lists from the local database with the same steps as initLeft and the
      // all-columns branch, then clears the flag so the next onStart skips this.
      if(mydata.isRefreshDbData()==true){
		   String sql6="select distinct(Title),Qun_ID from qun where UserName=? order by Title asc";
		   Cursor position6=db.rawQuery(sql6, new String[]{mydata.getUserName()});    //修改左边的栏目
		   // Cleared in place because adapter1 shows this list object.
		   data.clear();       
		   //向数据加入收藏夹和全部栏目这两项
		   HashMap<String, Object> colectMap=new HashMap<String, Object>() ;
			
			colectMap.put("Title", "收藏夹".toString());
			colectMap.put("Qun_ID", 1111);
			colectMap.put("ArticleNum", 0);
			data.add(colectMap);
			HashMap<String, Object> mapall=new HashMap<String, Object>() ;
			mapall.put("Title", "所有栏目".toString());
			mapall.put("Qun_ID", 0);
			mapall.put("ArticleNum", 0);
			data.add(mapall);
			if(position6.getCount()!=0){
				while(position6.moveToNext()){			
					HashMap<String, Object> map5=new HashMap<String, Object>() ;
					map5.put("Title", position6.getString(0).toString());
					map5.put("Qun_ID", position6.getString(1).toString());
					map5.put("ArticleNum", 0);
					data.add(map5);			
					}
				}
			String sql7="select Qun_ID,count(Qun_ID) from article  article where Is_Readed =0 and UserName = ? group by Qun_ID  order by Article_ID DESC";
			
			Cursor position7=db.rawQuery(sql7, new String[]{mydata.getUserName()});
			if(position7.getCount()!=0){
				while(position7.moveToNext()){
					setArticleNum(position7.getString(0),position7.getString(1));
				}
			}
			leftlist.setAdapter(adapter1);    //将整理好的群信息加入左边的群列表中
			adapter1.notifyDataSetChanged();
			
			String sql4="select Article_ID,Title,Abstract,PubTime,Is_Readed from article where  UserName=?  order by PubTime DESC";        
		        //下放右边列表的动态加载的文章
			     Cursor position2=db.rawQuery(sql4, new String[]{mydata.getUserName()});
			     data2.clear();      
				if(position2.getCount()!=0){
					while(position2.moveToNext()){
						HashMap<String, Object> map2=new HashMap<String, Object>() ;
						  map2.put("Article_ID", position2.getString(0).toString());
						  map2.put("Title", position2.getString(1).toString());   //列表的题目变量
					     map2.put("Abstract", position2.getString(2).toString());  //列表的简介主变量
					     map2.put("PubTime", position2.getString(3).toString());   //列表的时间变量
					     map2.put("Is_Readed", position2.getString(4).toString());				
					     data2.add(map2);
					}                                                    //列出所有的文章数据				
				}		
				contentListView.setAdapter(adapter2);
				adapter2.notifyDataSetChanged();
			 mydata.setRefreshDbData(false);
      }
	
		
		
	// Starts the network refresh for articles and columns; both tasks update the lists from their
	// onPostExecute.
	if(mydata.isRefreshMainData()==true){
		// data already holds at least the two fixed entries from initLeft here, so notNull is true
		// and the task shows no loading dialog of its own.
		GetAllArticleTask getallarticletask = new GetAllArticleTask(this,data.size()==0?false:true); 
		String sid= mydata.getSid().toString()==null?"":mydata.getSid().toString();
		String username=mydata.getUserName().toString()==null?"":mydata.getUserName().toString();
		//设置任务所需参数，开始任务
	    getallarticletask.execute(sid,username, post_url); 

		//获取订阅栏目任务开始
		GetMyBelongsQunTask getmybelongsquntask = new GetMyBelongsQunTask(this);
		//设置任务所需参数，开始任务
		getmybelongsquntask.execute(mydata.getSid().toString(),post_url2);
		// Cleared right after starting the tasks, so returning to the screen does not start a
		// second pair until another screen sets the flag again.
		mydata.setRefreshMainData(false);
	}
	
	}

	/**
	 * 获取订阅任务的异步类
	 * 各个参数
	 * sid                     ： 用户登录后获取的sessionid
	 * post_url              : 获取频道列表的网址
	 */
	//后台异步获取网络分组消息
	public class GetMyBelongsQunTask extends AsyncTask<String, Integer, String> {  
        private Context context;  
        String sql;
        private ListView listview; 
        String result2;
        String sid;
        String warninfo;
        String post_url;
       /**
        * Collects every column parsed from the response; the stored rows are written to the
        * database in the same loop.
        */
       private  ArrayList<HashMap<String,String>> groupList = new  ArrayList<HashMap<String, String>>();
        JSONObject jo = null;
        int statu = 0;
        ArrayList<String> myqun1=new ArrayList<String>();
        private SimpleAdapter adapter = null;
        JSONArray msgarry=null;
        private ArrayList<HashMap<String,String>> qunlist = null;
        private String photopath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        /**
         * The task's own connection, opened in the constructor, used in the background and in
         * onPostExecute, and closed at the end of onPostExecute.
         */
        private SQLiteDatabase db;
        private MyDatabaseHelper mydatabasehelper;
        private MyData  mydata;
		/**
		 * Qun_IDs already stored for the user. querydata fills it before getGroupList chooses
		 * between UPDATE and INSERT for each column.
		 */
		ArrayList<String> myqun;

        /**
         * Runs on the UI thread when onStart creates the task; the helper and database opened here
         * are separate from the activity's.
         */
        public GetMyBelongsQunTask(Context context){    
        	this.context=context;
        	qunlist = new ArrayList<HashMap<String, String>>();
        	mydata =(MyData) context.getApplicationContext();
        	mydatabasehelper= new MyDatabaseHelper(context,context.getResources().getString(R.string.db), null, 1); 
    		db = mydatabasehelper.getReadableDatabase();   //创建数据库
    		myqun=new ArrayList<String>();
        }    
        
          
        //后台执行，相当于Java中的一个新线程
        @Override    
        protected String doInBackground(String... params) {   
        	// params[0] is the sid and params[1] the URL, matching the execute call in onStart.
        	sid=params[0];
            post_url=params[1];
           // querydata must run before getGroupList so myqun is filled; with an empty myqun every
           // column from the server would take the insert path.
           this.querydata();
           this.getGroupList();
           // The result is unused; onPostExecute reads the synced data from the database instead.
           return null;   
        }    
          
        @Override  
        protected void onCancelled() {  
            super.onCancelled();  
        }   
          
        //任务结束后刷新左边栏目列表
        @Override    
        protected void onPostExecute(String result) { 
        	// Runs on the UI thread after the sync and rebuilds the left list from the qun table
        	// in the same shape as initLeft.
        	String sql6="select distinct(Title),Qun_ID from qun where UserName=? order by Title asc";  
		
        	MainActivity.this.data.clear();
        	Cursor position6=db.rawQuery(sql6, new String[]{mydata.getUserName()});    //修改左边的栏目
        	
		   //向数据加入收藏夹和全部栏目这两项
		   HashMap<String, Object> colectMap=new HashMap<String, Object>() ;
			colectMap.put("Title", "收藏夹".toString());
			colectMap.put("Qun_ID", 1111);
			colectMap.put("ArticleNum", 0);
			MainActivity.this.data.add(colectMap);
			HashMap<String, Object> map2=new HashMap<String, Object>() ;
			map2.put("Title", "所有栏目".toString());
			map2.put("Qun_ID", 0);
			map2.put("ArticleNum", 0);
			MainActivity.this.data.add(map2);
			
			
			if(position6.getCount()!=0){
				while(position6.moveToNext()){			
					HashMap<String, Object> map5=new HashMap<String, Object>() ;
					map5.put("Title", position6.getString(0).toString());
					map5.put("Qun_ID", position6.getString(1).toString());
					map5.put("ArticleNum", 0);
					MainActivity.this.data.add(map5);			
					}
		      }
			
			// A size of 2 or less means only the two fixed entries exist, so no column is stored
			// and the user is asked to subscribe.
			if(MainActivity.this.data.size()<=2){
				MainActivity.this.dialog2();
			}
			
			String sql7="select Qun_ID,count(Qun_ID) from article where Is_Readed =0 and UserName = ? group by Qun_ID order by Article_ID DESC";
			
			Cursor position7=db.rawQuery(sql7, new String[]{mydata.getUserName()});
			if(position7.getCount()!=0){
				while(position7.moveToNext()){
					
					// Same unread counting as initLeft, done through this task's copy of
					// setArticleNum.
					setArticleNum(position7.getString(0),position7.getString(1));
				}
			}
			if(MainActivity.this.data.size()<=1){
				MainActivity.this.dialog2();
			}
			
			leftlist.setAdapter(adapter1);    //将整理好的群信息加入左边的群列表中
			adapter1.notifyDataSetChanged();
			
			// Closes the task's connection once the left list is rebuilt.
			if(db.isOpen())
			db.close();
			
		}
        
        
		/**
		 * Same matching as the activity's setArticleNum: string equality on Qun_ID, so the fixed
		 * entries with Integer ids never match.
		 */
		private void setArticleNum(String Qun_ID,String ArticleNum){
			   for(int i=0;i<MainActivity.this.data.size();i++){
				   
				   if(MainActivity.this.data.get(i).get("Qun_ID").equals(Qun_ID))
					   MainActivity.this.data.get(i).put("ArticleNum", ArticleNum);   
			   }
		   }
		
         @Override  
        protected void onPreExecute() {  
        }    
          
         //此方法在ui线程中执行，可以动态地更新ProgressDialog  
        @Override  
        protected void onProgressUpdate(Integer... values) {  
        }   
          
          
        //post请求获取分组列表，并同步到数据库
        protected void getGroupList(){
        	// Posts the sid to the column endpoint; a null result skips parsing, so the database
        	// and groupList stay unchanged.
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
       	    params.add(new BasicNameValuePair("sid", sid));
       	    
    	    Url_Post mylogin = new Url_Post(this.post_url);   	    
    	    result2 = mylogin.GetLoginResult(params);
    	    
    	    //获取成功后分析数据
    		if(result2!=null){    		
    			//从服务器读取数据并将Json刷新到数据库中
    			try {
					// If parsing throws, statu keeps its initial value 0, and the sync below runs
					// only when statu equals Config.Success.
					jo = new JSONObject(result2);
					statu = jo.getInt("statu");
				    Warn mywarn = new Warn(jo);
	    		    this.warninfo += mywarn.showWarn();	
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		    
    		    JSONArray msgarry=null;
    		    HashMap<String,String> qun1;
    		    // The loop below only updates or inserts, so a column missing from the response
    		    // stays in the qun table.
    		    if(statu==Config.Success){
   					try {
						msgarry=jo.getJSONArray("qun");
					} catch (JSONException e) {
						e.printStackTrace();
					}
   				if(msgarry!=null){
   					// Each element is upserted. For example, with myqun holding "3" and "7" and a
   					// response with qun_ID 7 and 9, 7 is updated and 9 is inserted. A
   					// JSONException on one element skips only that element.
   					for(int i=0;i<msgarry.length();i++){
						JSONObject arry;
							try {
								// 服务器的数据 
								arry = (JSONObject) msgarry.get(i);	
	    					    qun1 = new HashMap<String,String>();
	    					    // qun_ID is stored as a decimal string so it matches the strings
	    					    // in myqun and the string comparisons in the left list.
	    					    qun1.put("Qun_ID", Integer.toString(arry.getInt("qun_ID")));
	    					    qun1.put("Title", arry.getString("title").trim());
	    					    qun1.put("Qun_Gonggao", arry.getString("qun_Gonggao"));
	    					    qun1.put("Qun_Logo", arry.getString("qun_Logo"));
	    					    qun1.put("CreateDate", arry.getString("createDate"));
	    					    groupList.add(qun1);
	    					    
	    					    Object[] bindArgs;
	    					    // myqun is not extended after an insert, so a Qun_ID repeated
	    					    // within one response takes the insert path each time.
	    					    if(myqun.contains(Integer.toString(arry.getInt("qun_ID")))){  //已有就更新数据
	    					        sql="update qun set Title = ?,Qun_Gonggao=?,Qun_Logo=? where UserName =? and Qun_ID = ?";
	    					        bindArgs=new Object[]{arry.getString("title"),arry.getString("qun_Gonggao"),
	    					        		arry.getString("qun_Logo"),mydata.getUserName(),
	    					        		Integer.toString(arry.getInt("qun_ID"))};
	    					    }
	    					    
	    					    else{  //如果没有就插入数据
	    					       sql="insert into qun(UserName,Qun_ID,Title,Qun_Gonggao,Qun_Logo,Father_ID,CreateDate)  values(?,?,?,?,?,?,?)";
	    					       bindArgs=new Object[]{mydata.getUserName(),Integer.toString(arry.getInt("qun_ID")),
	    					    		   arry.getString("title"),arry.getString("qun_Gonggao"),
	    					    		   arry.getString("qun_Logo"),arry.getString("father_ID"),
	    					    		   arry.getString("createDate")};
	    					    }
	    					    db.execSQL(sql, bindArgs);		       					   
							} catch (JSONException e) {
								e.printStackTrace();
							}  										
					  }
      			  }
    		    }	    		
    		}
        }

        
        /**
		 * 用于查询已订阅分组，以及分组logo更新
		 */
		private void querydata(){
			 // Loads every stored Qun_ID for the user into myqun.
			 String fetchqun="select Qun_ID from qun where UserName = ?";
		     Cursor position=db.rawQuery(fetchqun, new String[]{mydata.getUserName()});
		     while(position.moveToNext()){
		    	 myqun.add(position.getString(0));
		     }
		}
         
    }
    
    //后台异步获取最新文章
    public class GetAllArticleTask extends AsyncTask<String, Integer, String> {  
        private Context context;  
        String url_child;
        private ListView listview;  
        ExpandableListView expandablelistview;
        String result2;
        String result3;
        String sid;
        String warninfo;
        String url_allarticle;
        JSONObject jo = null;
        int statu = 0;
        public NotificationManager  nm;
        /**
         * Largest Article_ID stored for the user, sent to the server so the response holds only
         * newer articles.
         */
        private int newestid;
        private SQLiteDatabase db;
        private MyDatabaseHelper mydatabasehelper;
        private String sql1;
        private String sql3;
        private String UserName = "";
        /**
         * Fields from the last article in the response, used to build the new-article
         * notification.
         */
        private String push_Article_ID;
        private String push_Qun_Title;
        private String push_Article_Title;
        private boolean newartilce=false;
        private ProgressDialog bar;
        private SimpleAdapter adapter;
        /**
         * Becomes true once any article element is parsed, and makes onPostExecute post a
         * notification.
         */
        boolean showNotification=false;
        public Intent intent3;
        /**
         * When true, onPreExecute shows no progress dialog.
         */
        private boolean notNull;
    
        /**
         * A dialog is created here as well, so bar is never null in onPostExecute even when
         * onPreExecute does not show one.
         */
        public GetAllArticleTask(Context context,boolean notNull){    
            this.context=context;
            this.notNull=notNull;
            
            bar = new ProgressDialog(this.context);
        }    
          
        //后台执行，相当于Java中的一个新线程
        @Override    
        protected String doInBackground(String... params) {   
            // The URL is params[2] and the user name params[1], matching the execute call in
            // onStart.
            sid=params[0];
            url_allarticle=params[2];
            UserName=params[1];
            //将新的数据保存进入数据库中
            sql1="00";
            // The connection is opened on the background thread and used later in onPostExecute.
            mydatabasehelper= new MyDatabaseHelper(context,context.getResources().getString(R.string.db), null, 1); 
    		db = mydatabasehelper.getReadableDatabase();   //创建数据库
           /*
            * 网络获取订阅的最新文章，并把所有数据记录到数据库
            */
           this.downloadArticle();
           return null;   
        }    
          
        @Override  
        protected void onCancelled() {  
            super.onCancelled();  
        }   
          
        /*
         * 根据请求结果更新界面
         * 有新文章时在notification面板上提示最后一篇
         * statu=555说明登录超时，需要重新登录，跳转LoginActivity
         * statu=111说明一切正常，刷新文章列表
         * 否则弹出获取文章失败的提醒
         */     
        @Override    
        protected void onPostExecute(String result) {
        	// The notification is posted before the status is checked, for any run that parsed at
        	// least one article.
        	if(showNotification){
        		intent3 = new Intent(context, ArticleShow.class);
                //将文章编号传入文章详情页面
   		        intent3.putExtra("Article_ID",push_Article_ID);
        	    // With CLEAR_TOP, an ArticleShow already on the back stack has the activities
        	    // above it removed when the notification opens it.
        	    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    intent3.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    	        // nm must be set before showNotification is called, because that method posts
    	        // through it.
    	        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		    showNotification(context,R.drawable.ic_launcher, push_Qun_Title+":"+push_Article_Title,
    				push_Qun_Title, push_Article_Title );	    
        	}
        	
        	// A NotLogin status clears the login flag, opens LoginActivity and finishes this
        	// screen.
        	if((statu==Config.NotLogin)){
        		MainActivity.this.mydata.setLoginstatu(false);
        		Intent intent=new Intent(context,LoginActivity.class);
    			MainActivity.this.startActivity(intent);
    			MainActivity.this.finish();
        	}
        	// On success the article list is reloaded from the database with all articles, the
        	// task's dialog is cancelled if it is showing, and the panes slide back to the left.
        	if(result2!=null && statu==Config.Success){ 
        	        listview = (ListView)((Activity) context).findViewById(R.id.ArticleListView);
        	        
   			        String sql4="select Article_ID,Title,Abstract,PubTime,Is_Readed from article where  UserName=?  order by PubTime DESC";        
  			        //下放右边列表的动态加载的文章
  				    Cursor position2=db.rawQuery(sql4, new String[]{MainActivity.this.mydata.getUserName()});
  				    MainActivity.this.data2.clear();      
  					if(position2.getCount()!=0){
  						while(position2.moveToNext()){
  							HashMap<String, Object> map2=new HashMap<String, Object>() ;
  							map2.put("Article_ID", position2.getString(0).toString());
  							map2.put("Title", position2.getString(1).toString());   //列表的题目变量
  						    map2.put("Abstract", position2.getString(2).toString());  //列表的简介主变量
  						    map2.put("PubTime", position2.getString(3).toString());   //列表的时间变量
  						    map2.put("Is_Readed", position2.getString(4).toString());				
  					        MainActivity.this.data2.add(map2);
  					    }                                                    //列出所有的文章数据				
  				    }
  					
  					MainActivity.this.contentListView.setAdapter(MainActivity.this.adapter2);
  					MainActivity.this.adapter2.notifyDataSetChanged();
  					
      		        if(bar!=null){
  				        if(bar.isShowing())bar.cancel();
  				        }
  					MainActivity.this.slidingLayout.scrollToLeftLayout();
        			db.close();
        			mydatabasehelper.close();
        	}else{Toast.makeText(context, "获取文章失败"+warninfo, Toast.LENGTH_SHORT).show();
        	}
		}
       
         @Override  
        protected void onPreExecute() {  
           // The dialog shows only when the caller passed notNull as false.
           if(!notNull){
        	   bar = new ProgressDialog(context);        		   		
        	   bar.setMessage(" 载入中...");
        	   bar.show();
             }
        }    
          
         //此方法在ui线程中执行，可以动态地更新ProgressDialog  
        @Override  
        protected void onProgressUpdate(Integer... values) {  
        }   
         
        /*
         * post请求获取当前用户的最新文章，并存入数据库
         * 有新文章时记下最后一篇，用于notification提示
         */
        private void downloadArticle(){
            JSONArray msgarry;
        	/*
        	 * 获取当前用户UserName的所有文章编号最大的数字
        	 * 网络请求时，读取服务器上此ID之后的文章，并进行存储
        	 */
            String sql="select  Max(Article_ID) from article where UserName=?";
            Cursor position=db.rawQuery(sql, new String[]{UserName});
        	while(position.moveToNext()){
        		 newestid=position.getInt(0);
        		  
        	}
            Url_Post mylogin = new Url_Post(this.url_allarticle);
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("sid", sid));
        	// The server receives newestid as a decimal string and returns only articles after it.
        	params.add(new BasicNameValuePair("newestid", Integer.toString(newestid)));
       	    result2= mylogin.GetLoginResult(params);  
       	    if(result2!=null){
    			try{
    				//声明数据并给定初值
            		jo = new JSONObject(result2);       			      			
    			    statu = jo.getInt("statu");
    		        Warn mywarn=new Warn(jo);
        		    this.warninfo+=mywarn.showWarn();		    			    
    		    }catch(JSONException ex){

    		    	ex.printStackTrace();
    		    }  
    			//如果网络请求成功
        		if(statu==Config.Success){
        			try {
        				// A missing "allarticle" key throws and returns early, so nothing is
        				// stored and showNotification stays false.
        				msgarry=jo.getJSONArray("allarticle");
        				if(msgarry==null){
        					return;
        				}
        			}catch (JSONException e) {
        				e.printStackTrace();
        				return;
        			}
         		     //长度为0说明没有最新的文章	  
          			if(msgarry.length()<=0){
          				 newartilce = false;
          			
          			//长度不为0说明有最新的文章
          			}else{ 
          				newartilce = true;
          				// Each article is inserted with bound arguments. A failed insert is
          				// printed and the loop continues, and the push fields are set even when
          				// the insert failed. After the loop they hold the last element, so with
          				// three articles the notice shows the third one's qun_Title and title.
          				for(int i=0;i<msgarry.length();i++){
          					try {
  							    JSONObject arry = (JSONObject) msgarry.get(i);                 //从此处为文章信息,json解析存储
  							    //向数据库中的article表写入
  						        sql1="insert into article(UserName,Article_ID ,Title ,PubTime , Abstract  ,Content ,Author ,ComeFrom ,Qun_ID ,Qun_Title ,Sort_ID ,Sort_Title )";
   		
  	                            sql1+="values(?,?,?,?,?,?,";
  	                            sql1+="?,?,?,?,?,?)";
  	                            Object[] values=new Object[]{UserName,Integer.toString(arry.getInt("article_ID")),
  	                            		arry.getString("title"),
  	                            		arry.getString("pubTime"),
  	                            		arry.getString("abstract"),
  	                            		arry.getString("content"),
  	                            		arry.getString("author"),
  	                            		arry.getString("comeFrom"),
  	                            		Integer.toString(arry.getInt("qun_ID")),
  	                            		arry.getString("qun_Title"),
  	                            		Integer.toString(arry.getInt("sort_ID")),
  	                            		arry.getString("sort_Title")};
  	                            try{
  	                                db.execSQL(sql1, values);
  	                                }catch(Exception E){
  	            	                       E.printStackTrace();
  		                                } 
  	                            push_Article_ID = arry.getString("article_ID");
  	                            push_Qun_Title = arry.getString("qun_Title");
  	     		                push_Article_Title = arry.getString("title");
  	     		                showNotification=true;
          					}catch (JSONException e) {
          						e.printStackTrace();
          					}
          				}
          			}
        		}
        	}
        }

        
        /*
         * 转义 '和SQL LIKE特殊字符
         * in:keyWord待处理字符串
         * return 已处理字符串
         */
        private String sqliteEscape(String keyWord){
        	keyWord = keyWord.replace("/", "//");
        	keyWord = keyWord.replace("'", "''");
        	keyWord = keyWord.replace("[", "/[");
        	keyWord = keyWord.replace("]", "/]");
        	keyWord = keyWord.replace("%", "/%");
        	keyWord = keyWord.replace("&","/&");
        	keyWord = keyWord.replace("_", "/_");
        	keyWord = keyWord.replace("(", "/(");
        	keyWord = keyWord.replace(")", "/)");
        	return keyWord;
        	}
        
    	//刷新订阅文章列表
        private void updateview(String MyUserName){
        	MainActivity.this.data.clear();  
            String from[] = { "Qun_Title","Title","Abstract", "PubTime" };//from是个对象数组
			int to[] = {R.id.Department,R.id.ArticleTitle, R.id.Content, R.id.UpdateTime };//文章列表
         	sql3="select  Article_ID,Qun_Title,Title,Abstract,PubTime from article where UserName=? and Qun_ID = '"+
        	MainActivity.this.Qun_ID +"'  order by PubTime DESC";
        	Cursor position=db.rawQuery(sql3, new String[]{MyUserName});
        	if(position.getCount()!=0){
        		while(position.moveToNext()){	
        			HashMap<String, Object> map=new HashMap<String, Object>() ;
        			// The column title is wrapped in brackets, so "News" is shown as "[News]".
        			map.put("Qun_Title", "["+position.getString(1).toString()+"]");
        			map.put("Title", position.getString(2).toString());
        		    map.put("Abstract", position.getString(3).toString());
        		    map.put("PubTime", position.getString(4).toString());
        		    map.put("Article_ID", position.getString(0).toString());
        		    MainActivity.this.data.add(map);
        		    }
        		}
		    this.adapter = new SimpleAdapter(context, MainActivity.this.data,
                    R.layout.articleitem, from, to);
            db.close();
            mydatabasehelper.close();
        }
        
        /**
         * DEFAULT_ALL enables the default sound, vibration and lights, and FLAG_AUTO_CANCEL
         * removes the notice when tapped. Request code 0 with FLAG_UPDATE_CURRENT replaces the
         * extras of an existing pending intent, so a tap opens the latest article. The fixed id
         * means each new notice replaces the previous one.
         */
        public void showNotification(Context context,int icon,String tickertext, String title, String content){
    		Notification notification = new Notification(icon,tickertext,System.currentTimeMillis());
    		notification.defaults = Notification.DEFAULT_ALL;
    		notification.flags =Notification.FLAG_AUTO_CANCEL;
    		
    		PendingIntent pt = PendingIntent.getActivity(context,0,intent3,PendingIntent.FLAG_UPDATE_CURRENT);
    		   notification.setLatestEventInfo(context,title, content, pt);
    		   nm.notify(NOTIFICATION_BASE_NUMBER,notification);
    		}
           
    }

    //后台异步加载更多文章
    public class GetFreshArticleTask extends AsyncTask<String, Integer, String> {  
        private Context context;  
        String url_child;
        private ListView listview;  
        ExpandableListView expandablelistview;
        String result2;
        String refreshResult;
        String result3;
        String sid;
        String warninfo;
        String url_refreshArticle;
        JSONObject jo = null;
        int statu = 0;
        public NotificationManager  nm;
        private int newestid;
        /**
         * Smallest stored Article_ID for the user; it is sent with newestid so the server knows
         * the range the device already holds.
         */
        private int oldestid;
        private SQLiteDatabase db;
        private MyDatabaseHelper mydatabasehelper;
        private String sql1;
        private String sql3;
        private String UserName = "";
        private String push_Article_ID;
        private String push_Qun_Title;
        private String push_Article_Title;
        private boolean newartilce=false;
        private ProgressDialog bar;
        private SimpleAdapter adapter;
        boolean showNotification=false;
        public Intent intent3;
        private boolean notNull;
    
        /**
         * Same construction as GetAllArticleTask; onScrollStateChanged passes notNull as true when
         * data is non-empty, and it then relies on the activity's progressDialog.
         */
        public GetFreshArticleTask(Context context,boolean notNull){    
            this.context=context;
            this.notNull=notNull;
            
            bar = new ProgressDialog(this.context);
        }    
          
        //后台执行，相当于Java中的一个新线程
        @Override    
        protected String doInBackground(String... params) {   
            // Same argument order as GetAllArticleTask: sid, user name, URL.
            sid=params[0];
            UserName=params[1];
            url_refreshArticle=params[2];
            //将新的数据保存进入数据库中
            sql1="00";
            mydatabasehelper= new MyDatabaseHelper(context,context.getResources().getString(R.string.db), null, 1); 
    		db = mydatabasehelper.getReadableDatabase();   //创建数据库
           /*
            * 网络获取更多订阅文章，并把所有数据记录到数据库
            */
           this.refreshArticle();
           return null;   
        }    
          
        @Override  
        protected void onCancelled() {  
            super.onCancelled();  
        }   
          
   
        @Override    
        protected void onPostExecute(String result) {
        	// updateview runs first so the list is refilled before the activity's loading dialog,
        	// shown in onScrollStateChanged, is dismissed.
        	updateview(UserName);
        	progressDialog.dismiss();
		}
       
         @Override  
        protected void onPreExecute() {  
           if(!notNull){
        	   bar = new ProgressDialog(context);        		   		
        	   bar.setMessage(" 载入中...");
        	   bar.show();
             }
        }    
          
         //此方法在ui线程中执行，可以动态地更新ProgressDialog  
        @Override  
        protected void onProgressUpdate(Integer... values) {  
        }   
         
        /*
         * post请求加载更多文章，并存入数据库
         */
        private void refreshArticle(){
            JSONArray msgarry;
        	/*
        	 * 获取当前用户UserName的所有文章编号最大和最小的数字
        	 * 网络请求时，交给服务器读取对应的文章，并进行存储
        	 */
            String sql="select  Max(Article_ID),Min(Article_ID) from article where UserName=?";
            Cursor position=db.rawQuery(sql, new String[]{UserName});
        	while(position.moveToNext()){
        		 newestid=position.getInt(0);
        		 oldestid=position.getInt(1);
        	}
            Url_Post mylogin = new Url_Post(this.url_refreshArticle);
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("sid", sid));
        	params.add(new BasicNameValuePair("newestid", Integer.toString(newestid)));
        	params.add(new BasicNameValuePair("oldestid", Integer.toString(oldestid)));
       	    refreshResult = mylogin.GetLoginResult(params);  
       	    if(refreshResult!=null){
    			try{
    				//声明数据并给定初值
            		jo = new JSONObject(refreshResult);       			      			
    			    statu = jo.getInt("statu");
    		        Warn mywarn=new Warn(jo);
        		    this.warninfo+=mywarn.showWarn();		    			    
    		    }catch(JSONException ex){

    		    	ex.printStackTrace();
    		    }  
    			//如果网络请求成功
        		if(statu==Config.Success){
        			try {
        				msgarry=jo.getJSONArray("allarticle");
        				if(msgarry==null){
        					return;
        				}
        			}catch (JSONException e) {
        				e.printStackTrace();
        				return;
        			}
         		     //长度为0说明没有新的文章	  
          			if(msgarry.length()<=0){
          				 newartilce = false;
          			
          			//长度不为0说明有新的文章
          			}else{ 
          				newartilce = true;
          				// Same insert loop as downloadArticle; a failed insert or bad element is
          				// printed and the loop continues with the next element.
          				for(int i=0;i<msgarry.length();i++){
          					try {
  							    JSONObject arry = (JSONObject) msgarry.get(i);                 //从此处为文章信息,json解析存储
  							    //向数据库中的article表写入
  						        sql1="insert into article(UserName,Article_ID ,Title ,PubTime , Abstract  ,Content ,Author ,ComeFrom ,Qun_ID ,Qun_Title ,Sort_ID ,Sort_Title )";
   		
  	                            sql1+="values(?,?,?,?,?,?,";
  	                            sql1+="?,?,?,?,?,?)";
  	                            Object[] values=new Object[]{UserName,Integer.toString(arry.getInt("article_ID")),
  	                            		arry.getString("title"),
  	                            		arry.getString("pubTime"),
  	                            		arry.getString("abstract"),
  	                            		arry.getString("content"),
  	                            		arry.getString("author"),
  	                            		arry.getString("comeFrom"),
  	                            		Integer.toString(arry.getInt("qun_ID")),
  	                            		arry.getString("qun_Title"),
  	                            		Integer.toString(arry.getInt("sort_ID")),
  	                            		arry.getString("sort_Title")};
  	                            try{
  	                                db.execSQL(sql1, values);
  	                                }catch(Exception E){
  	            	                       E.printStackTrace();
  		                                } 
  	                            push_Article_ID = arry.getString("article_ID");
  	                            push_Qun_Title = arry.getString("qun_Title");
  	     		                push_Article_Title = arry.getString("title");
  	     		                showNotification=true;
          					}catch (JSONException e) {
          						e.printStackTrace();
          					}
          				}
          			}
        		}
        	}
        }

        
        /*
         * 转义 '和SQL LIKE特殊字符
         * in:keyWord待处理字符串
         * return 已处理字符串
         */
        private String sqliteEscape(String keyWord){
        	// Same escaping as GetAllArticleTask.sqliteEscape: "/" first, then quotes doubled and
        	// the other special characters prefixed with "/".
        	keyWord = keyWord.replace("/", "//");
        	keyWord = keyWord.replace("'", "''");
        	keyWord = keyWord.replace("[", "/[");
        	keyWord = keyWord.replace("]", "/]");
        	keyWord = keyWord.replace("%", "/%");
        	keyWord = keyWord.replace("&","/&");
        	keyWord = keyWord.replace("_", "/_");
        	keyWord = keyWord.replace("(", "/(");
        	keyWord = keyWord.replace(")", "/)");
        	return keyWord;
        	}
        
    	//刷新订阅文章列表
        private void updateview(String MyUserName){
        	String sql4="select Article_ID,Title,Abstract,PubTime,Is_Readed from article where  UserName=?  order by PubTime DESC";        
	        //下放右边列表的动态加载的文章
		     Cursor position2=db.rawQuery(sql4, new String[]{mydata.getUserName()});
		     data2.clear();      
			if(position2.getCount()!=0){
				while(position2.moveToNext()){
					HashMap<String, Object> map2=new HashMap<String, Object>() ;
					  map2.put("Article_ID", position2.getString(0).toString());
					  map2.put("Title", position2.getString(1).toString());   //列表的题目变量
				     map2.put("Abstract", position2.getString(2).toString());  //列表的简介主变量
				     map2.put("PubTime", position2.getString(3).toString());   //列表的时间变量
				     map2.put("Is_Readed", position2.getString(4).toString());				
				     data2.add(map2);
				}                                                    //列出所有的文章数据				
			}		
			contentListView.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
		    db.close();
		    mydatabasehelper.close();
        }
           
    }
    
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {  //e1代表起始消息，e2代表最后的一个ACTION_MOVE消息
		// Measures horizontal travel from start to end: starting at x=400 and ending at x=250
		// gives 150, above the 120-pixel left-swipe threshold.
		if (e1.getX() - e2.getX() > 120) { //向左滑动超过120像素
		} else if (e1.getX() - e2.getX() < -120) { //向右滑动超过120像素
			
		}
		return true;
	}
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Home and Back both run SetNotification.setNotificationDo and then finish the activity;
    	// Menu opens OtherFunctionActivity.
    	if (KeyEvent.KEYCODE_HOME == keyCode) {
			SetNotification setnotification=new SetNotification(this);
			setnotification.setNotificationDo();
		    finish();
		    
		}else if(KeyEvent.KEYCODE_BACK == keyCode){
			SetNotification setnotification=new SetNotification(this);
			setnotification.setNotificationDo();
		    finish();
		}
    	else if (KeyEvent.KEYCODE_MENU == keyCode) {
    		//跳转到其他功能页面
			Intent intent = new Intent(MainActivity.this,OtherFunctionActivity.class);
  		    startActivity(intent);
		}
    	// super.onKeyDown runs for every key, including after finish() for Back.
    	return super.onKeyDown(keyCode, event);
    }
    
    
	@Override
	public void onAttachedToWindow() {
	  super.onAttachedToWindow();			 
	  }
    
    
	/*
	 * 退出提示，没有用到
	 */
    protected void dialog(){

		// Confirming runs setNotificationDo and then ends the whole process; cancelling only
		// closes the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
				
				SetNotification setnotification=new SetNotification(MainActivity.this);
				setnotification.setNotificationDo();
				
				android.os.Process.killProcess(android.os.Process.myPid()); 
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
    protected void dialog2(){

		// Shown by GetMyBelongsQunTask when no column is stored; confirming opens
		// SubscribeActivityIndex.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("你没有订阅任何资讯，去订阅?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				Intent intent=new Intent(MainActivity.this,SubscribeActivityIndex.class);
				MainActivity.this.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True when the last row is visible. For example, first 5, visible 3 and total 8 give 8 ==
		// 8, and since 8 > 6 the flag is set. Lists of six rows or fewer never set it.
		if((firstVisibleItem+visibleItemCount)==totalItemCount){
			if( totalItemCount>6){
				this.flag=1;
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
		// The flag is acted on only when scrolling stops, so a fling past the end starts at most
		// one load per stop.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE ){ 
			switch(this.flag){
			  case 1:
					try{
						// Indeterminate and not cancelable, so the user cannot dismiss it;
						// GetFreshArticleTask dismisses it in onPostExecute.
						progressDialog = ProgressDialog.show
								(MainActivity.this, 
										"加载中", "请稍后...", true, false);  
						
						// notNull is true whenever data is non-empty, so the task does not show
						// its own dialog on top of progressDialog.
						GetFreshArticleTask getRefreshArticleTask = new GetFreshArticleTask(this,data.size()==0?false:true); 
						 
						String sid= mydata.getSid().toString()==null?"":mydata.getSid().toString();
						String username=mydata.getUserName().toString()==null?"":mydata.getUserName().toString();
						
						//设置任务所需参数，开始任务
					    getRefreshArticleTask.execute(sid,username, post_refresh_url); 
				    }catch(Exception e){
				    	e.printStackTrace();
				    }		
					break;	
			}
			// Reset after every idle state, whether or not a load was started, so the next load
			// needs onScroll to see the end of the list again.
			this.flag = 0;

		 }
	}
	
}
