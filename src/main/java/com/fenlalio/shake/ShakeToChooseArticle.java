/*
 * Picks a random unread article for the current user and shows it. chooseArticle loads the unread
 * Article_ID values. It raises the UnReadedArticleNull flag on MyData when there are none;
 * otherwise it passes one random ID to refreshmain. refreshmain starts GetArticleContent, which
 * fetches the article body from the server and stores it in the article row in the background.
 * Back on the UI thread, it marks the row read and fills the title, author, time, source and
 * WebView from that row. The db and mydatabasehelper fields are opened lazily by these methods and
 * closed after each use. The owning Activity must have the shake views in its layout.
 */
package com.fenlalio.shake;

import Config.Config;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalio.MyData;
import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeToChooseArticle {
	MyData mydata ;
	private WebView content ;
	ArrayList<String> Article_ID_List = new ArrayList<String>() ;
	private SQLiteDatabase db ; 
	HashMap<String, Object> map ;
	Context context ;
	private MyDatabaseHelper mydatabasehelper ;
	private TextView Title,pubTime,Author,ComeFrom;
	String sql ;
	String url ;
	
	public ShakeToChooseArticle(Context context) {
		this.context = context;
		// The context must be an Activity; each view is looked up once here and reused for every
		// shake.
		content = (WebView)((Activity) this.context).findViewById(R.id.shakewebView1) ;
		Title = (TextView)((Activity) this.context).findViewById(R.id.shakeArticle_Title) ;
		pubTime = (TextView)((Activity) this.context).findViewById(R.id.shakePubTime) ;
		Author = (TextView)((Activity) this.context).findViewById(R.id.shaketextView3) ;
		ComeFrom = (TextView)((Activity) this.context).findViewById(R.id.shaketextView4) ;
		mydata =(MyData) this.context.getApplicationContext() ;
		sql = "select Article_ID from article where Is_Readed = 0 and  UserName = ?"  ;
	}
	                                    
	
	public void getArticleIDList(){
		if(db == null || !db.isOpen()){
			mydatabasehelper = new MyDatabaseHelper(context, context.getResources().getString(R.string.db), null, 1);
			db = mydatabasehelper.getReadableDatabase();
		}
		Cursor position = db.rawQuery(sql, new String[]{String.valueOf(mydata.getUserName())});
		Article_ID_List.clear() ;
		if(db!=null&&db.isOpen()){
			if(position.getCount()!=0){
				while(position.moveToNext()){
					Article_ID_List.add(position.getString(0));
				}
			}
		}
		// The database is closed at the end, so refreshmain must reopen it before the task runs.
		position.close() ;
		db.close() ;
	}
	
	public int getChoosedID(){
		int seed = Article_ID_List.size() ;
		Random random = new Random() ;
		// nextInt(seed) returns 0 to seed−1, so seed must be positive; chooseArticle only calls
		// this when the list is non-empty. Example: three IDs give index 0, 1 or 2.
		int chooseid = random.nextInt(seed) ;
		if(chooseid<=0) 
			chooseid=0 ;
		return chooseid ;
	}
	
	public void refreshmain(String choosedid){
		if(db == null || !db.isOpen()){
			mydatabasehelper = new MyDatabaseHelper(context, context.getResources().getString(R.string.db), null, 1);
			db = mydatabasehelper.getReadableDatabase();
		}
		map = new HashMap<String, Object>() ;
		url = context.getResources().getString(R.string.Server_Addr)+"GetArticleContent" ;
		GetArticleContent getcontent = new GetArticleContent(context, choosedid, db) ;
		// Arguments arrive in doInBackground as params[0] sid, params[1] user name and params[2]
		// URL.
		getcontent.execute(mydata.getSid().toString()==null?"":mydata.getSid().toString(),
				mydata.getUserName().toString()==null?"":mydata.getUserName().toString(),url);		
	}
	
	/*
	 * AsyncTask 异步获取文章内容
	 */
	public class GetArticleContent extends AsyncTask<String, Integer, String> {

		JSONObject jo = null;
		String Result;
		String warninfo;
		int statu = 0;
		String sid;
		private Context context;
		private SQLiteDatabase db;
		private String Article_ID;
		private String sql1,sql3;
		String c;
		private String UserName = "";
		private String url;

		public GetArticleContent(Context context, String Article_ID, SQLiteDatabase db) {
			this.context = context;
			this.Article_ID = Article_ID;
			this.db = db;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			sid = params[0];
			UserName = params[1];
			url = params[2];
			sql1 = "00";
			getContent(Article_ID);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * The result argument is unused; all data is read back from the article row that
		 * getContent may have updated.
		 */
		@Override
		protected void onPostExecute(String result) {
			String query = "select  Qun_Title,Title,Author,PubTime,ComeFrom,Content from article where UserName= ? and Article_ID = ?" ;
			String sql3="update article set Is_Readed = 1 where Article_ID = ?";
			// The article is marked read before the row is checked, so it drops out of the next
			// unread query whether or not its content loads.
			db.execSQL(sql3, new Object[]{Article_ID});
			mydata.setRefreshDbData(true) ;
			// Column indexes below follow the select list: 0 Qun_Title, 1 Title, 2 Author, 3
			// PubTime, 4 ComeFrom, 5 Content.
			Cursor position = db.rawQuery(query, new String[]{String.valueOf(mydata.getUserName()), String.valueOf(Article_ID)});
			String ecoding = "UTF-8" ;
			if(position.getCount()!=0){
				if(position.moveToNext()){
					Title.setText(position.getString(1).toString());
					Author.setText("作者:"+(position.getString(2)!=null?position.getString(2):"")) ;
					pubTime.setText("发布时间:"+position.getString(3).toString());
					ComeFrom.setText("来源于:"+(position.getString(4)!=null?position.getString(4):""));
					content.getSettings().setDefaultTextEncodingName("UTF-8") ;
					// A null Content means the fetch stored nothing; a toast is shown and the
					// method returns before the page is loaded or the database is closed.
					if(position.getString(5)==null){
						Toast.makeText(context, "没有文章了，别再摇了~", Toast.LENGTH_SHORT).show();
						return ;
					}
					content.loadDataWithBaseURL(null, position.getString(5).toString(),"text/html",ecoding,null);  
					// A group title such as "News" is stored as "[News]"; a null one becomes an
					// empty string.
					map.put("Qun_Title", position.getString(0)!=null?"["+position.getString(0)+"]":""); 
					map.put("Title", position.getString(1).toString()!=null?position.getString(1).toString():""); 
					map.put("Author", position.getString(2)!=null?position.getString(2):""); 
					map.put("PubTime", position.getString(3).toString()!=null?position.getString(3).toString():""); 
					map.put("ComeFrom", position.getString(4)!=null?position.getString(4):"");
					if(position.getString(5)!=null){
						map.put("Content", position.getString(5).toString()!=null?position.getString(5).toString():"");
					}
					/*通知界面更新*/
					mydata.setLoadedArticle(true) ;
				}
				if(db.isOpen()){
					db.close() ;
					mydatabasehelper.close() ;
				}			
			}else{
				Toast.makeText(context, "文章读取失败~", Toast.LENGTH_SHORT).show() ;
			}		
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		private void getContent(String Article_ID) {
			Url_Post mylogin = new Url_Post(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("aritcle_ID", Article_ID));
			Result = mylogin.GetLoginResult(params);

			// A null reply means no request result, so the row keeps its old Content.
			if (Result != null) {
				try {
					jo = new JSONObject(Result);
					// If parsing fails, statu keeps its initial 0 and jo may stay null.
					statu = jo.getInt("statu");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (statu == Config.Success) {
					try {
						c = jo.getString("content");
					} catch (JSONException e1) {
						e1.printStackTrace();
						return;
					}
					// 更新数据库中的Content字段
					sql1 = "update article set Content = ? where Article_ID = ?";
					try {
						// Runs on the background thread using the database opened by refreshmain;
						// failures are only printed.
						db.execSQL(sql1, new Object[]{c, Article_ID});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void chooseArticle(){
		getArticleIDList() ;
		if(Article_ID_List.size() <=0){
			mydata.setUnReadedArticleNull(true) ;
		}else{
			refreshmain(Article_ID_List.get(getChoosedID()));
		}
	}
}
