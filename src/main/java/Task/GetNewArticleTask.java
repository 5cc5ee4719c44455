/*
 * Fetches articles newer than those stored locally for a user, saves them to the local SQLite
 * article table and may raise a status-bar notification for the last article saved. doInBackground
 * opens the database, runs downloadArticle and then closes it. downloadArticle reads the highest
 * stored Article_ID, posts it with the sid, parses the JSON reply, and inserts new rows while
 * recording the push_* fields and showNotification. onPostExecute reads those fields on the UI
 * thread. It sets intent3 and nm before calling showNotification, which needs both.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.fenlalio.ArticleShow;
import com.fenlalio.MyData;
import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//网络数据请求
public class GetNewArticleTask extends AsyncTask<String, Integer, String> {
	ExpandableListView expandablelistview;
	private SQLiteDatabase db;
	private MyDatabaseHelper mydatabasehelper;
	String url_allarticle;
	String url_child;
	String warninfo = ""; // 错误信息
	JSONObject jo = null; // json对象
	int statu = 0;;
	MyData mydata;
	private int newestid;
	private String sql1;
	/**
	 * Set only when downloadArticle reaches an insert, so onPostExecute notifies only when at
	 * least one new title was met.
	 */
	boolean showNotification = false;// 是否显示通知
	public NotificationManager nm;// 状态栏通知消息
	public Intent intent3 = null;
	public PendingIntent contentIntent = null;
	public Notification n = null;
	private String UserName = "";
	private Context context;
	String sid;
	String result2;

	public GetNewArticleTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... args) {

		// Arguments are read by position: args[0] is the sid, args[1] the user name and args[2]
		// the URL posted to; fewer than three arguments throws here.
		sid = args[0];
		url_allarticle = args[2];
		UserName = args[1];
		sql1 = "00";

		// The Context passed to the constructor must itself be a MyData instance, or this cast
		// throws ClassCastException on the background thread.
		mydata = (MyData) context;

		// 创建数据库，便于将数据插入到数据库中去
		mydatabasehelper = new MyDatabaseHelper(context, 
		context.getResources().getString(R.string.db), null, 1);
		db = mydatabasehelper.getReadableDatabase();

		downloadArticle();

		db.close();
		mydatabasehelper.close();
		return null;
	}

	// 任务被取消
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// 任务被完成
	@Override
	protected void onPostExecute(String result) {
		// result2 and statu are written by downloadArticle in the background; a null reply or a
		// non-success status both lead to the toast with the collected warnings.
		if (result2 != null && statu == Config.Success) {

			if (mydata.isPush() && showNotification) {
				intent3 = new Intent(context, ArticleShow.class);
				intent3.putExtra("Article_ID", push_Article_ID);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent3.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				showNotification(context, me.maxwin.R.drawable.ic_launcher, push_Qun_Title+ ":"+ push_Article_Title, push_Qun_Title, push_Article_Title);
				MyData mydata = (MyData) context.getApplicationContext();
				mydata.setRefreshDbData(true);
				mydata.setUnReadedArticleNull(false);
			}
		} else {
			Toast.makeText(context, "\u83b7\u53d6\u6587\u7ae0\u5931\u8d25" + warninfo,Toast.LENGTH_SHORT).show();
		}
	}

	// 任务开始
	@Override
	protected void onPreExecute() {

	}

	// 任务更新
	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	private String push_Article_ID;
	private String push_Qun_Title;
	private String push_Article_Title;

	private void downloadArticle() {

		String sql = "select  Max(Article_ID) from article where UserName=?";

		Cursor position = db.rawQuery(sql, new String[] { String.valueOf(UserName) });
		// Whatever row the query returns last sets newestid, which keeps its default of 0 if the
		// cursor has no rows; for example a stored maximum of 42 is sent as newestid=42.
		while (position.moveToNext()) {
			newestid = position.getInt(0);
		}
		position.close();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sid", sid));
		Url_Post mylogin = new Url_Post(url_allarticle);

		params.add(new BasicNameValuePair("newestid", Integer.toString(newestid)));

		result2 = mylogin.GetLoginResult(params);

		if (result2 != null) {
			try {
				// json解析消息列表列表内容
				// 将获取到的消息列表Json数据包进行解析
				jo = new JSONObject(result2);
				statu = jo.getInt("statu");
				Warn mywarn = new Warn(jo);
				warninfo += mywarn.showWarn();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject arry;
			JSONArray msgarry = null;
			if (statu == Config.Success) {

				try {
					// 获取文章的消息列表
					msgarry = jo.getJSONArray("allarticle");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if (msgarry != null && statu == Config.Success) {

					// An empty array ends the method with showNotification still false, so no
					// notification follows.
					if (msgarry.length() <= 0) {
						return;
					} else {

						for (int i = 0; i < msgarry.length(); i++) {
							try {

								arry = (JSONObject) msgarry.get(i);
								// 判断文章是否存在 只考虑 title原则
								String sqlcheck = "select *from article where Title = ?";

								Cursor position2 = db
										.rawQuery(sqlcheck, new String[] { arry.getString("title") });

								if (position2.getCount() > 0) {
									position2.close();
									// The first entry whose title is already stored ends the whole
									// loop, so entries after it in the array are skipped even if
									// they are new.
									break;
								} else {
									position2.close();
									sql1 = "insert into article(UserName,Article_ID ,Title ,PubTime , "
											+ "Abstract  ,Content ,Author ,ComeFrom ,Qun_ID ,Qun_Title ,Sort_ID ,Sort_Title )";
									// Content is inserted as an empty string; the other eleven
									// columns are bound from the JSON entry in the same order as
									// bindArgs.
									sql1 += "values(?,?,?,?,?,'',?,?,?,?,?,?)";
									Object[] bindArgs = new Object[] {
											String.valueOf(UserName),
											arry.getInt("article_ID"),
											arry.getString("title"),
											arry.getString("pubTime"),
											arry.getString("abstract"),
											arry.getString("author"),
											arry.getString("comeFrom"),
											arry.getInt("qun_ID"),
											arry.getString("qun_Title"),
											arry.getInt("sort_ID"),
											arry.getString("sort_Title") };

									// A failed insert is only logged; the push fields below are
									// still set and showNotification still becomes true.
									try {
										db.execSQL(sql1, bindArgs);
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Each inserted entry overwrites these, so the notification
									// describes the last article inserted.
									push_Article_ID = arry.getString("article_ID");
									push_Qun_Title = arry.getString("qun_Title");
									push_Article_Title = arry.getString("title");
									showNotification = true;
								}

							} catch (JSONException e) {
								// A missing or mistyped key in one entry skips only that entry;
								// the loop continues with the next.
								e.printStackTrace();
							}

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
	 * 创建通知
	 */
	public void showNotification(Context context, int icon, String tickertext,
								 String title, String content) {
		Notification n = new Notification(icon, tickertext, System.currentTimeMillis());
		n.defaults = Notification.DEFAULT_ALL;
		n.flags = Notification.FLAG_AUTO_CANCEL;

		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
		// its extras, so a tap opens the latest Article_ID.
		PendingIntent pt = PendingIntent.getActivity(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(context, title, content, pt);
		// The fixed id makes each new article notification replace the previous one from this
		// task; GetNewMessageTask uses 11, so the two kinds stay separate.
		nm.notify(NOTIFICATION_BASE_NUMBER, n);
	}

	static int NOTIFICATION_BASE_NUMBER = 10;

}
