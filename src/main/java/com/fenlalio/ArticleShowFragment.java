/*
 * Shows the article page. onActivityCreated finds the title, author, source, time and WebView
 * views in the activity's layout, opens the local database and starts GetArticleContent. In the
 * background the task posts sid and article_ID to the GetArticleData endpoint and, on a successful
 * status, writes content, author, comeFrom and qun_Title into the article row. onPostExecute then
 * marks the row read, reads it back for the current user and fills the views, so what is shown
 * always comes from the database, refreshed first by the server data. The task then closes the
 * database and its helper.
 */
package com.fenlalio;

import Config.Config;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleShowFragment extends Fragment {
	
	private WebView content;
	private TextView Title;
	private TextView Author;
	private TextView ComeFrom;
	private TextView pubTime;
	private String Article_ID;
	private MyData mydata;
	private String sql;
	private String sql1;
	/**
	 * Filled in onPostExecute with the row's fields, with Qun_Title wrapped in brackets.
	 */
	HashMap<String, Object> map;
	String url;
	String warninfo;
	JSONObject jo = null;
	int statu = 0;
	String result2;
	private MyDatabaseHelper mydatabasehelper;
	/**
	 * Shared with GetArticleContent, which writes through it and closes it at the end.
	 */
	private SQLiteDatabase db;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		        View view = inflater.inflate(R.layout.articleshowfragment,
		                container, false);
		        return view;
		    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
   
		// Found through the activity, which works because onActivityCreated runs after
		// onCreateView has supplied this fragment's layout.
		content = (WebView) getActivity().findViewById(R.id.webView1);
		Title = (TextView) getActivity().findViewById(R.id.Article_Title);
		pubTime = (TextView) getActivity().findViewById(R.id.PubTime);
		Author = (TextView) getActivity().findViewById(R.id.textView3);
		ComeFrom = (TextView) getActivity().findViewById(R.id.textView4);


		mydata = (MyData) getActivity().getApplicationContext();

		Article_ID = getActivity().getIntent().getExtras()
				.getString("Article_ID");

		// Version 1 of the database named by R.string.db.
		mydatabasehelper = new MyDatabaseHelper(getActivity(),
				getResources().getString(R.string.db), null, 1);
		// The readable handle is also used for the UPDATE statements the task runs.
		db = mydatabasehelper.getReadableDatabase();

		url =getResources().getString(R.string.Server_Addr) + "GetArticleData";
		map = new HashMap<String, Object>();

		// 本地取回数据并显示
		GetArticleContent getcontent = new GetArticleContent(getActivity(),
				Article_ID, db);
		// Arguments go by position: sid, user name, endpoint.
		getcontent
				.execute(mydata.getSid().toString() == null ? "" : mydata
						.getSid().toString(),mydata.getUserName().toString() == null ? "" : mydata
								.getUserName().toString(), url);

		
		
	
	}
	
	public class GetArticleContent extends AsyncTask<String, Integer, String> {

		String sid;
		private Context context;
		private ProgressDialog bar;
		private String Article_ID;
		String warninfo;
		JSONObject jo = null;
		int statu = 0;
		private String UserName = "";
		private String sql1;
		private String sql3;
		String Result;
		private String url;
		private SQLiteDatabase db;
		String c="";
		String author = "    ";
		String comeFrom = "    ";
		String qun_Title = "";
		public GetArticleContent(Context context, String Article_ID,
				SQLiteDatabase db) {
			this.context = context;
			this.Article_ID = Article_ID;
			this.db = db;

		}

		/**
		 * Runs the fetch and the row update off the UI thread; onPostExecute does not use the null
		 * it returns.
		 */
		protected String doInBackground(String... params) {

			this.sid = params[0];
			this.UserName = params[1];
			this.url = params[2];
			this.sql1 = "00";

			this.getContent(Article_ID);

			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(String result) {
			
			// Reading the row back by user name and Article_ID shows the refreshed server data, or
			// what was stored before if the fetch or update failed.
			sql = "select  Qun_Title,Title,Author,PubTime,ComeFrom,Content from article where UserName=?"
					+ " and Article_ID =?";
			
			String sql3 = "update article set Is_Readed = 1 where Article_ID = ?";
			
			// Marks the article read before display, even if the row is then not found, and sets
			// refreshDbData in MyData.
			db.execSQL(sql3, new Object[] { Article_ID });
			mydata.setRefreshDbData(true);

			Cursor cs = db.rawQuery(sql, new String[] {
					String.valueOf(mydata.getUserName()), String.valueOf(Article_ID) });

			String ecoding = "UTF-8";
			// No matching row shows an "article load failed" toast.
			if (cs.getCount() == 0) {

				Toast.makeText(getActivity(), "文章读取失败~", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Column indices follow the select list: 0 Qun_Title, 1 Title, 2 Author, 3
				// PubTime, 4 ComeFrom, 5 Content.
				if (cs.moveToNext()) {
					// Any exception, such as from a null Title or PubTime, is printed and skips
					// the remaining view and map updates, but setLoadedArticle still runs.
					try {
						Title.setText(cs.getString(1).toString());
						Author.setText("作者:"+(cs.getString(2)!=null?cs.getString(2):""));
						pubTime.setText("发布时间:"+cs.getString(3).toString());
						ComeFrom.setText("来源于:"+(cs.getString(4)!=null?cs.getString(4):""));
						content.getSettings().setDefaultTextEncodingName("UTF-8");
						if (cs.getString(5) != null) {
							// With a null base URL, text/html and UTF-8, the stored HTML is loaded
							// directly into the WebView.
							content.loadDataWithBaseURL(null, cs.getString(5).toString(),
									"text/html", ecoding, null);
						}
						
					
						map.put("Qun_Title",
								cs.getString(0) != null ? "[" + cs
										.getString(0) + "]" : "");
						map.put("Title", cs.getString(1).toString() != null ? cs
								.getString(1).toString() : "");
						map.put("Author", cs.getString(2) != null ? cs
								.getString(2) : "");
						map.put("PubTime", cs.getString(3).toString() != null ? cs
								.getString(3).toString() : "");
						map.put("ComeFrom", cs.getString(4) != null ? cs
								.getString(4) : "");
						if (cs.getString(5) != null) {
							map.put("Content",
									cs.getString(5).toString() != null ? cs.getString(
											5).toString() : "");

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					mydata.setLoadedArticle(true);
				}

			}
			// Closes both the database and its helper, so a later read needs a newly opened
			// database.
			cs.close();
			if (db.isOpen()) {
				db.close();
				mydatabasehelper.close();
			}
			// bar is the dialog opened in onPreExecute.
			if (bar != null && bar.isShowing()) {
				bar.cancel();

			}

		}

		protected void onPreExecute() {

			// Shown on the UI thread before the background work and cancelled at the end of
			// onPostExecute.
			this.bar = new ProgressDialog(this.context);
			this.bar.setMessage(" 载入中...");
			this.bar.show();
		}

		protected void onProgressUpdate(Integer... values) {
		}

		private void getContent(String Article_ID) {
			Url_Post mylogin = new Url_Post(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("article_ID", Article_ID));
			Result = mylogin.GetLoginResult(params);
			// A body that does not parse leaves statu at its earlier value, which alone decides
			// whether the update runs.
			if (Result != null) {
				try {
					this.jo = new JSONObject(Result);
					this.statu = this.jo.getInt("statu");
				} catch (JSONException e) {

					e.printStackTrace();
				}
				if (this.statu == Config.Success) {

					try {
						// Only the first entry of the article array is used.
						JSONObject jsonObject = this.jo.getJSONArray("article").getJSONObject(0);
							c = jsonObject.getString("content");
							author = jsonObject.getString("author");
							comeFrom = jsonObject.getString("comeFrom");
							qun_Title = jsonObject.getString("qun_Title");
						
					} catch (JSONException e) {

						e.printStackTrace();
						return;
					}
					// The row is updated only when all four fields were read.
					this.sql1 = "update article set Content = ?"
							+ ",Author = ?"
							+ ",ComeFrom = ?"
							+ ",qun_Title = ?"
							+ " where Article_ID = ?";
					// A failed update is only printed; onPostExecute then reads whatever the row
					// held before.
					try {
						this.db.execSQL(this.sql1, new Object[] { c, author,
								comeFrom, qun_Title, Article_ID });
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}
		}
	}

}
