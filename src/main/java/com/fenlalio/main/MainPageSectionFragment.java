/*
 * Shows one group's articles, or the favourites list, in a pull-to-refresh list backed by a local
 * SQLite article table and a remote server. On activity creation, init prepares the queries and
 * the adapter, getChildList loads up to ten cached rows into data2, and otherThing starts
 * GetFreshArticleTask once per group. Pull-down reruns that task through flash, and scrolling past
 * the end runs GetMoreArticleTask. Both tasks insert server articles into the table, then rebuild
 * or extend data2 from it and notify adapter2. The fields maxTime, sql4, firstFlag and data2 carry
 * state between these steps, and the static db connection is shared by all instances of this
 * fragment.
 */
package com.fenlalio.main;

import Config.Config;
import Adapter.ArticleListAdapter;

import Model.myPopwindow;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalio.ArticleShow;
import com.fenlalio.MyData;
import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.maxwin.view.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor that takes Qun_ID is what lint's ValidFragment check objects to. A fragment
 * recreated through the empty constructor keeps Qun_ID null.
 */
@SuppressLint("ValidFragment")
public class MainPageSectionFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * This fragment registers as the list's listener, so pull-down calls onRefresh and the footer
	 * calls onLoadMore.
	 */
	private XListView contentListView;
	/**
	 * Cleared when a refresh task finishes, or when it fails while reading cursors.
	 */
	boolean isRefreshing = false;
	/**
	 * Group whose articles are listed. The value "111" selects the favourites query; "0000",
	 * "shake" and "shakeOfFragement" are also tested below.
	 */
	public String Qun_ID = null;
	/**
	 * Index into data2 of the row last long-pressed, read later by the popup buttons.
	 */
	int temp;
	View tempview;
	String post_refresh_url, post_getQunArticle_url;
	SimpleAdapter adapter2;
	/**
	 * Rows shown by adapter2. Each map holds Article_ID, Title, Abstract, PubTime, Is_Readed and
	 * Is_Collection as strings.
	 */
	ArrayList<HashMap<String, Object>> data2;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	TextView secView;
	private myPopwindow popwindow;
	View mainProgress;
	GifMovieView gifProgress;
	View footer;
	/**
	 * PubTime text of the oldest row most recently read from the table. GetMoreArticleTask sends
	 * it, moved back one second, as the load-more cursor.
	 */
	String maxTime;
	private MyDatabaseHelper mydatabasehelper;
	/**
	 * Application object that supplies the session id and user name. It is static, so each
	 * instance overwrites it in init.
	 */
	static MyData mydata;
	String ojList;
	int flashNum;
	int tempFlash;
	/**
	 * One connection shared by every instance through dbConnect. GetFreshArticleTask opens its own
	 * separate connection.
	 */
	private static SQLiteDatabase db;
	/**
	 * Query for the initial list, chosen in init.
	 */
	String sql2 = "";
	/**
	 * Optional query for the next list rebuild. An empty value means the rebuild builds its own
	 * query, and each rebuild resets it to empty after use.
	 */
	String sql4 = "";
	int lastArticleNum;
	/**
	 * True when init found local rows for this user and group; updateview also sets it.
	 */
	boolean tempFlag = false;
	int flag = 0;
	/**
	 * Chooses which ID window GetFreshArticleTask reports. It is "0" after any reload and "4" for
	 * the first automatic refresh; "2" makes otherThing skip the refresh.
	 */
	String firstFlag = "0";
	View gif1;
	int i = 0;
	/**
	 * Groups for which otherThing has already run in this instance.
	 */
	Set<String> set = new HashSet<String>();

	public MainPageSectionFragment() {
	}

	/**
	 * Binds the fragment to a group. A null group disables both the automatic refresh and the
	 * pull-down refresh.
	 */
	public MainPageSectionFragment(String Qun_ID) {
		this.Qun_ID = Qun_ID;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflates the list and the animated progress view; onActivityCreated later needs
		// contentListView and mainProgress to exist.
		View view = inflater.inflate(R.layout.mainpagesection, container,
				false);
		contentListView = (XListView) view
				.findViewById(R.id.MainPageSectionList);
		mainProgress =  view.findViewById(R.id.mainProgress);
		gifProgress = (GifMovieView)mainProgress.findViewById(R.id.gifProgress);
		gifProgress.setMovieResource(R.drawable.progress2);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: init opens the database, builds sql2 and attaches the adapter;
		// getChildList fills data2 from sql2 (init may have closed the database, so it is reopened
		// first); otherThing then starts the network refresh and shows the progress view only if
		// data2 is still empty.
		init();
		dbConnect();
		getChildList();
		otherThing();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A click greys the title only on screen, without touching the table, and opens
		// ArticleShow for that article.
		contentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int size = adapter2.getCount();

						if (size <= 0) {
							Toast.makeText(getActivity(), "数据不存在",
									Toast.LENGTH_SHORT).show();
						} else {
							if (position <= size) {
								TextView tv;
								if (true) {
									tv = (TextView) view
											.findViewById(R.id.TitleContent);
									tv.setTextColor(getResources().getColor(R.color.whitegray));
								}

								@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>) contentListView
										.getItemAtPosition(position);
								String titleString = (String) (map
										.get("Title"));
								Intent intent = new Intent(getActivity(),
										ArticleShow.class);
								// List positions are one ahead of data2 indices because position 0
								// is the list header, so position 3 opens data2 entry 2.
								intent.putExtra("Article_ID",
										(String) data2.get(position - 1).get(
												"Article_ID"));
								intent.putExtra("ArticleTitle",
										(String) data2.get(position - 1).get(
												"Title"));
								// Sets the application flag before the article screen starts.
								mydata.setInArticleShowPage(true);
								startActivity(intent);
							}
						}
					}
				});
		// Long-press handling is attached only once the list view exists.
		favoriteOrReaded();
	}

	/**
	 * Starts a refresh for real groups and skips the "111" favourites view and "shake". firstFlag
	 * is passed as it stands, so after any reload it is "0" and the task reports the ten IDs from
	 * the last row shown onward.
	 */
	private void flash(){
		if (Qun_ID != null && !Qun_ID.equals("111") && !Qun_ID.equals("shake")) {
			try {
				GetFreshArticleTask getRefreshArticleTask = new GetFreshArticleTask(
						getActivity(), true, Qun_ID, ojList, firstFlag);
				getRefreshArticleTask
						.execute(new String[] {
								mydata.getSid().toString() == null ? "" : mydata
										.getSid().toString(),
								mydata.getUserName().toString() == null ? ""
										: mydata.getUserName().toString(),
								post_refresh_url });
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Because db is static, this closes the connection for every instance; dbConnect reopens
		// it on next use.
		dbClose();
	}

	/**
	 * Creates a helper only when db is null or closed, so repeated calls are cheap. It is
	 * synchronized so two callers cannot both build a helper at once.
	 */
	private synchronized void dbConnect() {
		if (db == null || !db.isOpen()) {
			mydatabasehelper = new MyDatabaseHelper(getActivity(),
					getResources().getString(R.string.db), null, 1);
			db = mydatabasehelper.getReadableDatabase();
		}
	}

	private void dbClose() {
		if (db != null && db.isOpen()) {
			db.close();
		}

	}

	/**
	 * Turns any value into a quoted SQL string literal with single quotes doubled, so O'Neil
	 * becomes 'O''Neil'. A null value becomes the quoted text null.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Prepares the queries and the adapter. It also closes the shared connection when the group
	 * has no cached rows, which is why the caller reconnects before getChildList.
	 */
	private void init() {
		dbConnect();
		mydata = (MyData) getActivity().getApplicationContext();
	
		
		// Both endpoints are built from the server address resource.
		post_refresh_url = getResources().getString(R.string.Server_Addr)
				+ "GetRefreshArticle"; 
		post_getQunArticle_url = getResources().getString(R.string.Server_Addr)
				+ "GetQunArticle";

		data2 = new ArrayList<HashMap<String, Object>>();

		if (Qun_ID == "111") {
			// Favourites: the ten newest rows marked Is_Collection=1, with no filter on user or
			// group.
			sql2 = "select Article_ID,Title,Abstract,PubTime,Is_Readed "
					+ ",Is_Collection from article where Is_Collection=1 "
					+ "order by PubTime DESC limit 0,10";
		} else {
			if (Qun_ID == "0000") {
				return;
			} else {
				// Group view: the ten newest rows for the current user and this group.
				sql2 = "select Article_ID,Title,Abstract,PubTime,Is_Readed"
						+ ",Is_Collection from article where UserName="
						+ sqlLiteral(mydata.getUserName()) + " and Qun_ID = "
						+ sqlLiteral(Qun_ID)
						+ " order by PubTime DESC limit 0,10";
			}

		}

		// Only these three keys are bound, to the row layout's TitleContent, content_brief and
		// content_time views.
		String[] from2 = { "Title", "Abstract", "PubTime" };
		// 为ListView指定数据源
		adapter2 = new ArticleListAdapter(getActivity(), data2,
				R.layout.listitem, from2, new int[] { R.id.TitleContent,
						R.id.content_brief, R.id.content_time });

		contentListView.setAdapter(adapter2);

		// Enables the footer that triggers onLoadMore.
		contentListView.setPullLoadEnable(true);
		contentListView.setXListViewListener(this);

		if (db == null || !db.isOpen()) {
			db = mydatabasehelper.getReadableDatabase();
		}
		// Checks whether any cached row exists for this user and group.
		String sqlFlag = "select distinct(Article_ID) from article where UserName="
				+ sqlLiteral(mydata.getUserName())
				+ " and Qun_ID="
				+ sqlLiteral(Qun_ID);
		Cursor curFlag = db.rawQuery(sqlFlag, null);

		// No local rows yet for this user and group: sql4 is prepared for the first reload and the
		// shared database is closed.
		if (curFlag.moveToFirst()== false) {
			// Limited to ten rows, so the first rebuild after the initial download shows one page
			// rather than the whole group.
			sql4 = "select DISTINCT(Article_ID),Title,Abstract,PubTime,Is_Readed,Is_Collection"
					+ " from article where  UserName="
					+ sqlLiteral(mydata.getUserName())
					+ " and Qun_ID="
					+ sqlLiteral(Qun_ID)
					+ " order by PubTime DESC limit 0,10";
			tempFlag = false;
			if (curFlag.moveToFirst()) {
				curFlag.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}

			}
		} else
			tempFlag = true;

	}

	/**
	 * Replaces data2 with the rows of sql2. When the connection is closed nothing changes, so a
	 * group with no cached rows leaves data2 empty.
	 */
	private void getChildList() {
		if (db != null && db.isOpen()) {
			data2.clear();
			// Columns come back in the order selected in sql2, so indices 0 to 5 map to the six
			// map keys.
			Cursor position2 = db.rawQuery(sql2, null);

			if (db != null) {
				if (db.isOpen()) {
					if (position2.getCount() != 0) {
						while (position2.moveToNext()) {
							HashMap<String, Object> map2 = new HashMap<String, Object>();

							map2.put("Article_ID", position2.getString(0)
									.toString());
							map2.put("Title", position2.getString(1).toString());
							map2.put("Abstract", position2.getString(2)
									.toString());
							map2.put("PubTime", position2.getString(3)
									.toString());
							map2.put("Is_Readed", position2.getString(4)
									.toString());
							map2.put("Is_Collection", position2.getString(5)
									.toString());
							data2.add(map2);
						}
					}

				}
			}
			if (position2 != null) {
				position2.close();
			}

		}
	}

	/**
	 * Runs the automatic refresh only the first time this instance sees a group. The group is
	 * recorded afterwards whether or not a task started.
	 */
	private void otherThing() {
		if (Qun_ID != null ) {
			if(!isSet()){
				
			
				if(firstFlag.equals("2")||Qun_ID.equals("111")||Qun_ID.equals("shakeOfFragement")){
					return;
				}else{
					// Setting "4" before the task runs makes it send the newest ten cached IDs
					// instead of an offset window, because the task reads this field and not its
					// constructor argument.
					firstFlag="4";
					GetFreshArticleTask getRefreshArticleTask = new GetFreshArticleTask(
							getActivity(), true, Qun_ID, ojList, firstFlag);
					getRefreshArticleTask
							.execute(new String[] {
									mydata.getSid().toString() == null ? ""
											: mydata.getSid().toString(),
									mydata.getUserName().toString() == null ? ""
											: mydata.getUserName().toString(),
									post_refresh_url });

					// The progress view appears only when nothing cached is displayed;
					// onPostExecute hides it again.
					if (data2.size() == 0) {
						mainProgress.setVisibility(View.VISIBLE);
					} 
				}
			}
			
		}
		// Recording the group here makes later calls for the same group skip the refresh.
		set.add(Qun_ID);
	}

	@Override
	public void onDestroy() {
		
		if (db != null) {
			if (db.isOpen()) {
				dbClose();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Returns true once set holds a value equal to Qun_ID; an empty set returns false.
	 */
	private boolean isSet(){
		boolean flag = false;
		for (String id: set) {
			if(id.equals(Qun_ID)){
				flag = true;
				break;
			}else{
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Toggles the animation's pause state; v must be a GifMovieView.
	 */
	public void onGifClick(View v){
		GifMovieView gif = (GifMovieView)v;
		gif.setPaused(!gif.isPaused());
	}

	/**
	 * A long press opens a popup with a favourite toggle and a mark-as-read button for the pressed
	 * row.
	 */
	private void favoriteOrReaded() {
		/*************************************************************************
		 * 
		 * 长按popwindow监听
		 */

		contentListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(final AdapterView<?> parent,
							View view, final int position, long id) {
						// The pressed row's index in data2 (list position 0 is the header) and its
						// view are kept in fields because the popup button listeners run later;
						// each new long press overwrites them.
						temp = position - 1;
						tempview = view;
						popwindow = new myPopwindow(parent.getContext(),
								R.layout.popwindow);

						// 宽度适配
						int popWidth = popwindow.getWidth();
						int screenWidth = getResources().getDisplayMetrics().widthPixels;
						// Centres the popup horizontally: a 1080-pixel screen and a 600-pixel
						// popup give an xoff of 240.
						int xoff = (screenWidth - popWidth) / 2;
						// Vertical offset from the row: a 200-pixel popup and a 120-pixel row give
						// 200 - 240 + 50 = 10.
						int yoff = popwindow.getHeight() - view.getHeight()
								* 2 + 50;

						popwindow.showAsDropDown(view, xoff, yoff);
						View mView = popwindow.getView();
						// The button's label and action depend on the row's cached Is_Collection
						// value.
						String collection = (String) data2.get(temp).get(
								"Is_Collection");
						Button collect = (Button) mView
								.findViewById(R.id.bt_collect_popwindow);
						Button read = (Button) mView
								.findViewById(R.id.bt_read_popwindow);

						if (collection.equals("1")) {
							collect.setText("删除");
							collect.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Unfavourite: updates both the in-memory row and the table,
									// so the next long press offers the opposite choice.
									String sql = "update article set Is_Collection=0 where Article_ID = ?";
									String articleId = (String) data2.get(temp).get(
											"Article_ID");
									data2.get(temp).remove("Is_Collection");
									data2.get(temp).put("Is_Collection", "0");
									dbConnect();
									db.execSQL(sql, new Object[] { articleId });
									// In the favourites view the list is rebuilt from the table so
									// the removed article disappears. otherThing then starts no
									// refresh, because the group is either recorded already or is
									// "111".
									if (Qun_ID == "111") {
										init();
										dbConnect();
										getChildList();
										
										otherThing();
									}
									
									if (popwindow != null) {
										popwindow.dismiss();
									}

								}
							});
						} else {
							collect.setText("收藏");
							collect.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Favourite: mirrors the delete path but leaves the list as it
									// is.
									String sql = "update article set Is_Collection=1 where Article_ID = ?";
									String articleId = (String) data2.get(temp).get(
											"Article_ID");
									data2.get(temp).remove("Is_Collection");
									data2.get(temp).put("Is_Collection", "1");
									dbConnect();
									db.execSQL(sql, new Object[] { articleId });

									
									if (popwindow != null) {
										popwindow.dismiss();
									}

								}
							});
						}
						read.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Marks the article read in the table and greys the title of the
								// row view captured at long-press time.
								String sql = "update article set Is_Readed=1 where Article_ID = ?";
								String articleId = (String) data2.get(temp)
										.get("Article_ID");
								dbConnect();
								db.execSQL(sql, new Object[] { articleId });

								TextView tv;
								if (true) {

									tv = (TextView) tempview
											.findViewById(R.id.TitleContent);
									tv.setTextColor(getResources().getColor(R.color.whitegray));
								}
								if (popwindow != null) {
									popwindow.dismiss();
								}

							}
						});

						// Consumes the long press, so the row's click does not also open the article.
						return true;
					}
				});

	}

	/**
	 * 下拉刷新
	 */

	@Override
	public void onRefresh() {
		flash();
	}

	@Override
	public void onLoadMore() {
		// The task ignores its params and reads maxTime itself after maxTimePlus has adjusted it.
		new GetMoreArticleTask(mydata.getSid().toString() == null ? ""
				: mydata.getSid().toString(), Qun_ID).execute(new String[] { maxTime });

	}

	/**
	 * Drops the last two characters of maxTime and moves it back by one
	 * second (not below zero seconds).
	 */
	public void maxTimePlus() {
		String newTime = null;
		if (maxTime != null && !"".equals(maxTime) && maxTime.length() >= 20) {
			// Cuts the last two characters, so a 21-character value of the form yyyy-MM-dd
			// HH:mm:ss.0 becomes the 19-character pattern below. Values shorter than 20 characters
			// are left as they are.
			newTime = maxTime.substring(0, maxTime.length() - 2);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = df.parse(newTime);
				// Seconds of 30 become 29. At 0 the value stays 0, so the minute never rolls back.
				if(date.getSeconds() >0){
					date.setSeconds(date.getSeconds()-1);
				}else{
					date.setSeconds(0);
				}
				newTime = df.format(date);

			} catch (ParseException e) {
				// A value that does not fit the pattern becomes the text "null", which is then
				// sent as MaxTime.
				newTime = "null";
				e.printStackTrace();
			}
			maxTime = newTime;
		}
	}

	/**
	 * Background refresh: picks which cached IDs to report and posts them with the newest and
	 * oldest cached article IDs. It stores any returned articles and, if there were any, rebuilds
	 * the list on the main thread.
	 */
	public class GetFreshArticleTask extends
			AsyncTask<String, Integer, String> {
		private Context context;
		String sid, result2, warninfo, url_child ,refreshResult;
		JSONObject jo = null;
		int statu = 0;
		private String UserName = "";
		private boolean newartilce = false;
		private ProgressDialog bar;
		private String qunid, ojList;
		private boolean notNull;
		String url_refreshArticle ;
		/**
		 * The task's own connection, separate from the fragment's static db and closed in
		 * onPostExecute.
		 */
		private SQLiteDatabase db;
		private String sql3;
	    boolean showNotification = false;	
	    public Intent intent3;
	    public NotificationManager nm;
	    private  String  push_Article_Title ;
		private  String push_Qun_Title ;
		private  String push_Article_ID;
		private ExpandableListView expandablelistview;
		String result3;
		private ListView listview;
		private SimpleAdapter adapter;
		private String sql1;
		Cursor curFlag, curArticleNum;
		private int newestid; 	//最新的articleID
	    private int oldestid;	//最旧的articleID
		

		public GetFreshArticleTask(Context context, boolean notNull,
				String qunid, String ojList, String firstFlag) {
			super();
			this.context = context;
			this.notNull = notNull;
			this.qunid = qunid;
			this.ojList = ojList;
			bar = new ProgressDialog(context);
		}

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// params are the sid, the user name and the refresh URL, in that order.
			sid = params[0];
			UserName = params[1];
			url_refreshArticle = params[2];
			sql1 = "00";

			try {
				// If opening fails, db stays null and the checks below skip every query.
				db = new MyDatabaseHelper(context,
						context.getResources().getString(R.string.db), null, 1).getReadableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Offset for the firstFlag "0" query. With 10 rows shown it is 9, so the window covers
			// rows 10 to 19 in PubTime order and overlaps the last row shown.
			tempFlash = data2.size() - 1;
			String sqlFlag = "select Article_ID from article where UserName="
					+ sqlLiteral(mydata.getUserName())
					+ " and Qun_ID="
					+ sqlLiteral(Qun_ID);
			if (db != null) {
				if (db.isOpen()) {
					curFlag = db.rawQuery(sqlFlag, null);
				}				
			}
			// With no cached rows, the marker "0000" is sent as ojList.
			if (db != null && db.isOpen() && curFlag.moveToFirst() == false) {
				ojList = "0000";
			} else {
				String sqlNumSqlite;

				// This reads the fragment's firstFlag field, not the constructor argument.
				if (firstFlag.equals("0")) {
					sqlNumSqlite = "select Article_ID,PubTime from article where"
							+ "  UserName="
							+ sqlLiteral(mydata.getUserName())
							+ " and Qun_ID="
							+ sqlLiteral(Qun_ID)
							+ " order by PubTime DESC"
							+ " limit "
							+ (tempFlash)
							+ ","
							+ 10
							+ "";
				} else {
					sqlNumSqlite = "select Article_ID,PubTime from article where  UserName="
							+ sqlLiteral(mydata.getUserName())
							+ " and Qun_ID="
							+ sqlLiteral(Qun_ID)
							+ " order by PubTime DESC limit 0,10";

				}

				ArrayList<String> arr = new ArrayList<String>();
				if (db != null) {
					if (db.isOpen()) {
						curArticleNum = db.rawQuery(sqlNumSqlite, null);
					}
				}
				try {
					if (db != null) {
						if (db.isOpen()) {
							while (db != null
									&& db.isOpen()
									&& curArticleNum != null
									&& curArticleNum.moveToNext()) {
								arr.add(curArticleNum.getString(0)
										.toString());
								// Ends as the PubTime of the last row read, which is the oldest in
								// the window.
								maxTime = curArticleNum.getString(1).toString();
							}
						}
					}
				} catch (Exception e) {
					isRefreshing = false;

					return null;
				}
				// Joins the IDs with a trailing comma, so 12, 11 and 10 give "12,11,10,". An empty
				// window gives an empty string.
				ojList = "";
				if (arr.size() != 0) {
					for (int i = 0; i < arr.size(); i++) {
						ojList += arr.get(i) + ",";
					}

				} 
			}
			if (curFlag != null) {
				curFlag.close();				
			}			
			
			// The network request runs here, on the background thread.
			refreshArticle(qunid, ojList, firstFlag);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// The list is rebuilt only when the server returned at least one article.
			if (newartilce == true) {

				updateview(UserName);
			}		
				contentListView.stopRefresh();
			
			// 刷新时间的获取
			SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy年MM月dd日  HH:mm"); 
			// Shown in the list header as the last refresh time.
			String   date   =   formatter.format(new Date());
			contentListView.setRefreshTime(date);
			mainProgress.setVisibility(View.GONE);
			isRefreshing = false;
			// Closes the task's own connection after updateview has used it.
			if (db.isOpen()) {
				db.close();
			}
		}
		
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		/**
		 * Reads the highest and lowest cached Article_ID for this user and group. It then posts
		 * them with ojList, qunid and firstFlag and inserts each returned article.
		 */
		private void refreshArticle(String qunid, String ojList,
				String firstFlag) {
			// The aggregates return a single row, so the loop below sets newestid, oldestid and
			// maxTime once.
			String sql = "select  Max(Article_ID),Min(Article_ID),PubTime from article where UserName="+ sqlLiteral(UserName)
					+ " and Qun_ID = " + sqlLiteral(qunid);
			Cursor position = null;
			if (db != null) {
				if (db.isOpen()) {
					position = db.rawQuery(sql, null);
				}
				
			}

			if (db != null) {
				if (db.isOpen()) {
					while (db != null && db.isOpen() && position != null
							&& position.moveToNext()) {
						newestid = position.getInt(0);
						oldestid = position.getInt(1);
						maxTime = position.getString(2);

					}
				}
			}

			if (position != null) {
				position.close();
			}

			Url_Post mylogin = new Url_Post(url_refreshArticle);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("newestid", Integer
					.toString(newestid)));
			params.add(new BasicNameValuePair("oldestid", Integer
					.toString(oldestid)));
			params.add(new BasicNameValuePair("ojList", ojList));
			params.add(new BasicNameValuePair("qunid", qunid));
			params.add(new BasicNameValuePair("firstFlag", firstFlag));
			params.add(new BasicNameValuePair("number", "1"));
					
			refreshResult = mylogin.GetLoginResult(params);
			// A null response skips parsing and leaves newartilce false.
			if (refreshResult != null) {
				try {
					jo = new JSONObject(refreshResult);
					statu = jo.getInt("statu");
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				// Inserts happen only for a success status with an allarticle array.
				if (statu == Config.Success) {
					JSONArray msgarry;
					try{
					msgarry = jo.getJSONArray("allarticle");
					if (msgarry == null) {
						return;
					}}catch(JSONException e){
						
				         e.printStackTrace();
				         return;
					}

					// An empty array leaves the list untouched.
					if (msgarry.length() <= 0) {
						newartilce = false;
					} else {
						newartilce = true;

						for (int i = 0; i < msgarry.length(); i++) {
							JSONObject arry;
							try {
								arry = (JSONObject) msgarry.get(i);

								// Eleven bound values match the eleven listed columns; the numeric
								// fields are stored as text.
								sql1 = "insert into article(UserName,Article_ID ,Title ,PubTime ,"
										+ " Abstract ,Author ,ComeFrom ,Qun_ID ,Qun_Title ,Sort_ID "
										+ ",Sort_Title )";
								sql1 += "values(?,?,?,?,?,";
								sql1 += "?,?,?,?,?,?)";
								// server values are bound, not spliced into the statement
								Object[] values = new Object[] {
										UserName,
										String.valueOf(arry.getInt("article_ID")),
										arry.getString("title"),
										arry.getString("pubTime"),
										arry.getString("abstract"),
										arry.getString("author"),
										arry.getString("comeFrom"),
										String.valueOf(arry.getInt("qun_ID")),
										arry.getString("qun_Title"),
										String.valueOf(arry.getInt("sort_ID")),
										arry.getString("sort_Title") };

								// A failed insert is logged, and the loop continues with the next
								// article.
								try {
									if (db != null) {
										if (db.isOpen()) {
											db.execSQL(sql1, values);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
						    	// After the loop these hold the last article's fields.
						    	push_Article_ID =  arry.getString("article_ID");
							    push_Qun_Title = arry.getString("qun_Title");
							    push_Article_Title = arry.getString("title");
							    showNotification = true;
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
						}
						
					}
				}

			}

		}
		
		private String sqliteEscape(String keyWord) {
			keyWord = keyWord.replace("/", "//");
			keyWord = keyWord.replace("'", "''");
			keyWord = keyWord.replace("[", "/[");
			keyWord = keyWord.replace("]", "/]");
			keyWord = keyWord.replace("%", "/%");
			keyWord = keyWord.replace("&", "/&");
			keyWord = keyWord.replace("_", "/_");
			keyWord = keyWord.replace("(", "/(");
			keyWord = keyWord.replace(")", "/)");
			return keyWord;

		}
		
		/**
		 * Rebuilds data2 from the table after new articles arrive. It uses sql4 when init left
		 * one, otherwise all of the group's rows, newest first.
		 */
		private void updateview(String userName) {
			try {
				Cursor position2 = null;
				tempFlag = true;
				if (sql4.equals("")) {
					sql4 = "select DISTINCT(Article_ID),Title,Abstract,PubTime,Is_Readed,Is_Collection from article"
							+ " where  UserName="
							+ sqlLiteral(mydata.getUserName())
							+ " and Qun_ID="
							+ sqlLiteral(Qun_ID)
							+ " order by PubTime DESC ";
				}
				if (db != null) {
					if (db.isOpen()) {
						position2 = db.rawQuery(sql4, null);
					}
				}

				// Cleared before reading, so a missing cursor leaves an empty list.
				data2.clear();
				if (db != null) {
					if (db.isOpen()) {
						if (position2 != null) {
							if (position2.getCount() != 0) {
								while (db != null && db.isOpen()
										&& position2 != null
										&& position2.moveToNext()) {
									HashMap<String, Object> map2 = new HashMap<String, Object>();
									// Ends as the PubTime of the last and oldest row, ready for
									// load-more.
									maxTime = position2.getString(3).toString();
									map2.put("Article_ID", position2.getString(
											0).toString());
									map2.put("Title", position2.getString(1)
											.toString());
									map2.put("Abstract", position2.getString(2)
											.toString());
									map2.put("PubTime", maxTime);
									map2.put("Is_Readed", position2.getString(4)
											.toString());
									map2.put("Is_Collection",
											position2.getString(5).toString());
									data2.add(map2);
								}
							}

						}

					}
				}
				adapter2.notifyDataSetChanged();

				if (db != null) {
					if (db.isOpen()) {
						if (position2.moveToFirst()) {
							position2.close();
						}
					}
				}

				// Resetting sql4 and firstFlag makes the next pull-down report the ID window
				// starting at the last row now shown.
				sql4 = "";


				firstFlag = "0";
			} catch (SQLException ex) {
				ex.printStackTrace();
			}

		}
	}


	/**
	 * Load-more task: asks the server for up to 20 articles of the group older than maxTime,
	 * stores them, then appends the rows with PubTime below maxTime to the list.
	 */
	public class GetMoreArticleTask extends AsyncTask<String, Integer, String> {
		private JSONObject jo = null;
		private boolean noMoreArticle;
		private int statu = 0;
		private String sql1, article;
		/**
		 * Page size sent to the server.
		 */
		private String number = "20";
		private String sid,qunId;
	

		public GetMoreArticleTask(String sid,String Qun_id) {
			super();
			this.sid = sid;
			this.qunId = Qun_id;
		}

		@Override
		protected String doInBackground(String... params) {
			// params are ignored; the request is built from fields.
			getMoreArticle(); 
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			freshMoreArticle();
			contentListView.stopLoadMore();
		}

		public void getMoreArticle() {
			// Adjusts the shared maxTime before it is sent, and freshMoreArticle later compares
			// against this adjusted value.
			maxTimePlus();
			Url_Post getQunUrlPost = new Url_Post(post_getQunArticle_url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("Qun_id", qunId));
			params.add(new BasicNameValuePair("number", number));
			params.add(new BasicNameValuePair("MaxTime", maxTime));

			String getMoreResult = getQunUrlPost.GetLoginResult(params);

			if (getMoreResult != null) {
				try {
					jo = new JSONObject(getMoreResult);

					statu = jo.getInt("statu");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (statu == Config.Success) {
					JSONArray msgarry;

					try {
						msgarry = jo.getJSONArray("allarticle");
						if (msgarry == null) {
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					// An empty array sets noMoreArticle. A failed request or a non-success status
					// leaves it false, so freshMoreArticle still reads the table.
					if (msgarry.length() < 1) {
						noMoreArticle = true;
					} else {
						noMoreArticle = false;
						// Reopens the fragment's shared connection if onDetach or init closed it.
						if (db == null || !db.isOpen()) {
							db = mydatabasehelper.getReadableDatabase();
						}
						for (int i = 0; i < msgarry.length(); i++) {
							JSONObject arry;
							try {
								arry = (JSONObject) msgarry.get(i);
								// Only six columns are stored here, fewer than the eleven the
								// refresh task stores.
								sql1 = "insert into article(UserName,Article_ID ,Title ,PubTime ,"
										+ " Abstract ,Qun_ID )";
								sql1 += "values(?,?,?,?,?,?)";
								// server values are bound, not spliced into the statement
								Object[] values = new Object[] {
										String.valueOf(mydata.getUserName()),
										String.valueOf(arry.getInt("article_ID")),
										arry.getString("title"),
										arry.getString("pubTime"),
										arry.getString("abstract"),
										String.valueOf(arry.getInt("qun_ID")) };

								try {
									if (db != null) {
										if (db.isOpen()) {
											db.execSQL(sql1, values);
											}
									}
								} catch (Exception e) {
									e.printStackTrace();
									
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}
				
			}
		}
		
		/**
		 * Appends rows older than maxTime to data2 without clearing it, then notifies the adapter.
		 */
		public void freshMoreArticle() {
			if (noMoreArticle) {
				Toast.makeText(getActivity(), R.string.no_more_data_label,
						Toast.LENGTH_SHORT).show();
			} else {

				try {
					Cursor position2 = null;
					if (sql4.equals("")) {
						// PubTime is compared as text, which orders correctly only while the
						// stored values share the same format.
						sql4 = "select DISTINCT(Article_ID),Title,Abstract,PubTime,Is_Readed,Is_Collection from article"
								+ " where  UserName="
								+ sqlLiteral(mydata.getUserName())
								+ " and Qun_ID="
								+ sqlLiteral(Qun_ID)
								+ " and PubTime < "
								+ sqlLiteral(maxTime)
								+ " order by PubTime DESC ";
					}
					if (db != null) {
						if (db.isOpen()) {
							position2 = db.rawQuery(sql4, null);
						}
					}
					if (db != null) {
						if (db.isOpen()) {
							if (position2 != null) {
								if (position2.getCount() != 0) {
									while (db != null && db.isOpen()
											&& position2 != null
											&& position2.moveToNext()) {
										HashMap<String, Object> map2 = new HashMap<String, Object>();
										// Each pass updates maxTime, leaving the oldest appended
										// PubTime for the next load-more.
										maxTime = position2.getString(3)
												.toString();

										map2.put("Article_ID",
												position2.getString(0)
														.toString());
										map2.put("Title", position2
												.getString(1).toString());
										map2.put("Abstract",
												position2.getString(2)
														.toString());
										map2.put("PubTime", maxTime);
										map2.put("Is_Readed",
												position2.getString(4)
														.toString());
										map2.put("Is_Collection",
												position2.getString(5)
														.toString());
										data2.add(map2);
									}
								}

							}

						}

					}
					adapter2.notifyDataSetChanged();

					if (db != null) {
						if (db.isOpen()) {
							if (position2.moveToFirst()) {
								position2.close();
							}
						}
					}
					// Cleared so the next load-more builds its query from the new maxTime.
					sql4 = "";

				} catch (SQLException ex) {

					ex.printStackTrace();
				}

			}
		}
	}

}
