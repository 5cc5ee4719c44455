/*
 * Shows one article and its comments on a two-page swipe pager: page 0 holds ArticleShowFragment
 * and page 1 holds CommentShowFragment. onCreate reads Article_ID and ArticleTitle from the
 * launching intent and posts a GetCommentListTask, which fetches comments from the GetComment
 * endpoint and fills the shared commentList. A single comment button either flips between the
 * pages when the comment box is empty, or sends the typed text with SendCommentTask and puts a
 * local copy at the top of commentList. On the article page the button's label shows the comment
 * count. The task builds a SimpleAdapter over commentList and attaches it to the CommentList view
 * once the pager has created that page.
 */
package com.fenlalio;

import Config.Config;
import Task.SendCommentTask;

import Warn.Warn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleShow extends FragmentActivity {
	
	private Button mRegBack;
	/**
	 * The application object cast to MyData; it supplies the sid and user name sent with each
	 * request.
	 */
	private MyData mydata;
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory. If this becomes too memory
	 * intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;
	Context context;
	private ListView listview;
	private Button commentButton;
	private EditText commentBox;
	private String url;
	private String Article_ID;
	private TextView commentTitle;
	private String ArticleTitle;

	/**
	 * Rows keyed Comment_ID, Content, PubTime and UserName, shared by the fetch task, the send
	 * path and the adapter built in updateview; its size is the count shown on the button.
	 */
	protected ArrayList<HashMap<String, String>> commentList;

	String post_url;
	/**
	 * The page the button switches to on its next click: the other page than the shown one, which
	 * a swipe may have changed. It starts at 1 because the pager opens on page 0.
	 */
	private int nowitem=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articlecommentshow);

		context = getApplicationContext();
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		commentButton = (Button) findViewById(R.id.commentButton);
		commentBox = (EditText) findViewById(R.id.commentBox);

    	// Endpoint for submitting a comment; post_url below is the one for fetching comments.
    	url = getResources().getString(R.string.Server_Addr)+ "SubComment";
    	mydata = (MyData) getApplicationContext();
		mydata.setInArticleShowPage(true);
		// The launching intent must carry extras with Article_ID and ArticleTitle, since
		// getExtras() is dereferenced directly.
		Article_ID =  this.getIntent().getExtras().getString("Article_ID");
		ArticleTitle = this.getIntent().getExtras().getString("ArticleTitle");
		
		mydata = (MyData) getApplicationContext();
		commentList = new ArrayList<HashMap<String, String>>();
		post_url = getResources().getString(R.string.Server_Addr)+ "GetComment";
		listview = (ListView) findViewById(R.id.CommentList);

		// Started once the pager has laid out its pages, so the result finds CommentList.
		mViewPager.post(new Runnable() {
			public void run() {
				GetCommentListTask getqunlisttask = new GetCommentListTask(ArticleShow.this);
				// Arguments are read by position in doInBackground: sid, user name, endpoint,
				// type.
				getqunlisttask.execute(mydata.getSid().toString(), mydata
						.getUserName().toString(), post_url, "1");
			}
		});
		
		
		mRegBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ArticleShow.this.finish();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			
				
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the button in step with swipes: on the article page it shows the comment
				// drawable and the count, on the comments page it shows the alternate drawable
				// with no text.
				if( position == 0){
					commentButton.setBackgroundResource(R.drawable.comment);
					commentButton.setText(Integer.toString(commentList.size()));
				}
				else{
					commentButton.setBackgroundResource(R.drawable.commentb);
					commentButton.setText("");
				}
				
			}
			
		});
		
		commentButton.setOnClickListener(new View.OnClickListener(){
		
			@Override
			public void onClick( View view ){
				// An empty box makes the button a page toggle; any text makes it a send button.
				if( commentBox.getText().toString().equals("")){
					// 1 minus the current page flips 0 to 1 and 1 to 0, so from the article page
					// (0) this moves to the comments page (1).
					nowitem = 1 - mViewPager.getCurrentItem();
					mViewPager.setCurrentItem(nowitem, true);
					// Landing on page 0 restores the count label, matching what onPageSelected
					// shows for that page.
					if( nowitem == 0 ){
						nowitem = 1;
						commentButton.setBackgroundResource(R.drawable.comment);
						commentButton.setText(Integer.toString(commentList.size()));

					}
					else {
						nowitem = 0;
						commentButton.setBackgroundResource(R.drawable.commentb);
						commentButton.setText("");
					}
				}
				else {
					// The send runs in the background, and the list entry below is added at once
					// without waiting for it.
					SendCommentTask sendcomment = new SendCommentTask(ArticleShow.this);
					sendcomment.execute(mydata.getSid(), url, Article_ID,
							commentBox.getText().toString());

					HashMap<String, String> Comment = new HashMap<String, String>();
					// The local entry has no server id, so it gets 0; PubTime holds a fixed "just
					// published" label instead of a time.
					Comment.put("Comment_ID", Integer.toString(0));
					Comment.put("Content", commentBox.getText().toString());
					Comment.put("PubTime", "刚刚发布");
					Comment.put("UserName", mydata.getUserName());
					// Inserted at index 0 so the newest comment comes first, matching the DESC
					// order of the fetch.
					commentList.add(0,Comment);
					// The adapter exists only after a successful fetch; until then the entry just
					// waits in commentList, which that adapter will wrap.
					if (listview != null && listview.getAdapter() != null) {
						((SimpleAdapter) listview.getAdapter()).notifyDataSetChanged();
					}
					commentButton.setText(Integer.toString(commentList.size()));

				}
				
			}
			
		});
		
		// onTextChanged runs before afterTextChanged for the same edit, so every edit, including a
		// deletion, first switches the button to the send look, and afterTextChanged restores the
		// count look only once the box is empty.
		commentBox.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				if( commentBox.getText().toString().equals("")){

					commentButton.setBackgroundResource(R.drawable.comment);
					commentButton.setText(Integer.toString(commentList.size()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				commentButton.setText("");
				commentButton.setBackgroundResource(R.drawable.commenty);
				
			}
			
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_article_show, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 return null; getCount keeps the pager to two pages.
			android.support.v4.app.Fragment fragment = null;
			if (position == 0) {
				fragment = new ArticleShowFragment();
			}
			if (position == 1) {
				fragment = new CommentShowFragment();
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase();
			case 1:
				return getString(R.string.title_section2).toUpperCase();
			// Position 2 has a title string but no page, since getCount returns 2.
			case 2:
				return getString(R.string.title_section3).toUpperCase();
			}
			return null;
		}
	}

	/**
	 * Fetches the first 20 comments for Article_ID, newest first, and appends them to the
	 * activity's commentList on the UI thread.
	 */
	public class GetCommentListTask extends AsyncTask<String, Integer, String> {

		String sid;
		String post_url;
		private String type;
		private Context context;
		private ProgressDialog bar;
		private SimpleAdapter adapter;
		String warninfo;
		JSONObject jo = null;
		/**
		 * Status code from the response's statu field, compared with Config.Success.
		 */
		int statu = 0;
		private String UserName = "";
		private String sql1;
		/**
		 * Written in the background and read in onPostExecute; AsyncTask makes background writes
		 * visible to onPostExecute.
		 */
		private boolean success = false;

		JSONArray msgarry = null;

		JSONArray myqun = null;

		/** the fetched comments, added to commentList on the UI thread */
		ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();

		public GetCommentListTask(Context context) {
			this.context = context;
		}

		/**
		 * Takes sid, user name, endpoint and type by position and returns null, so onPostExecute
		 * relies on success and fetched rather than on its argument.
		 */
		protected String doInBackground(String... params) {

			this.sid = params[0];
			this.UserName = params[1];
			this.post_url = params[2];
			this.type = params[3];

			this.downloadQunList();

			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread; merging fetched here rather than in the background keeps every
		 * change to commentList on the UI thread.
		 */
		protected void onPostExecute(String result) {
			if (this.success) {
				commentList.addAll(fetched);
				// Builds a fresh adapter over the whole list; it is attached to the view further
				// down.
				updateview();
				commentButton.setText(Integer.toString(commentList.size()));
				if (commentList == null) {
					Toast.makeText(context, "暂无记录", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(context, "获取数据失败" + warninfo,
						Toast.LENGTH_SHORT).show();
			}

			// Looked up here: the task starts only after the pager has created the comments page.
			listview = (ListView) findViewById(R.id.CommentList);
			// adapter is set only by updateview, so after a failed fetch nothing is attached.
			if (adapter != null && listview!=null) {
				listview.setAdapter(adapter);
				
			}
			// Looked up at the same point as the list, because it also lives on the comments page.
			commentTitle = (TextView)findViewById(R.id.Comment_Title);
			if(ArticleTitle!=null && commentTitle!=null){
				commentTitle.setText(ArticleTitle);
			}
		}

		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... values) {
		}

		/**
		 * Sends the query as name/value pairs: StartNo 0 with CommentNum 20 asks for the first 20
		 * comments, and SortType PubTime with SortOrder DESC puts the newest first.
		 */
		private void downloadQunList() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid)); 
			params.add(new BasicNameValuePair("CommentsType", "GetComment")); 
			params.add(new BasicNameValuePair("Article_ID", Article_ID)); 
			params.add(new BasicNameValuePair("StartNo", "0")); 
			params.add(new BasicNameValuePair("CommentNum", "20")); 
			params.add(new BasicNameValuePair("SortType", "PubTime")); 
			params.add(new BasicNameValuePair("SortOrder", "DESC")); 
			Url_Post mylogin = new Url_Post(post_url);
			String result = mylogin.GetLoginResult(params);
			// A null response counts as failure.
			if (result == null) {
				this.success = false;
			} else {

				// Any non-null response counts as success at first; the parse and status checks
				// below can clear it.
				this.success = true;
				try {
					// A body that is not JSON, or that lacks statu, lands in the catch and clears
					// success.
					this.jo = new JSONObject(result);
					this.statu = this.jo.getInt("statu");
					Warn mywarn = new Warn(this.jo);
					warninfo += mywarn.showWarn();
				} catch (JSONException e) {

					e.printStackTrace();
					this.success = false;
					return;
				}
				try {
					// A missing comment array fails the whole fetch, before the status is even
					// checked.
					this.msgarry = this.jo.getJSONArray("comment");
				} catch (JSONException e) {

					e.printStackTrace();
					this.success = false;
					return;
				}

				if (this.statu == Config.Success) {

					// A comment missing any of its four fields is printed and skipped while the
					// others are kept, so 20 entries with one bad entry give 19 in fetched.
					for (int i = 0; i < this.msgarry.length(); i++) {
						try {
							JSONObject arry = (JSONObject) this.msgarry.get(i);
							HashMap<String, String> Comment = new HashMap<String, String>();
							Comment.put("Comment_ID",
									Integer.toString(arry.getInt("comment_ID")));
							Comment.put("Content", arry.getString("content"));
							Comment.put("PubTime", arry.getString("pubTime"));
							Comment.put("UserName", arry.getString("userName"));

							fetched.add(Comment);
						} catch (JSONException e) {

							e.printStackTrace();
						}


					}
					
				} else {
					// A non-success status fails the fetch even when the comment array parsed.
					this.success = false;
				}
			}

		}

		/**
		 * from and the id array pair up by index: UserName goes to CommentNickName, Content to
		 * CommentContent and PubTime to CommentTime. The adapter wraps commentList itself, so
		 * entries added later show once notifyDataSetChanged is called.
		 */
		private void updateview() {
			
			String[] from = new String[] { "UserName", "Content","PubTime"};
			
			adapter = new SimpleAdapter(this.context, commentList,
					R.layout.commentitem, from,
					new int[] { R.id.CommentNickName, R.id.CommentContent,R.id.CommentTime});

		}

	}
}
