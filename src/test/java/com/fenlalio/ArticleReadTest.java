/*
 * Drives the article screen (ArticleShow) and the search screen (SearchArticle) against the seeded
 * Server, and checks three things: what the screens show, what the local article table holds
 * afterwards, and what the server has recorded. Each test signs in first, then stores rows under
 * that user, then builds the screen. Work started by the screen's AsyncTasks only finishes while
 * waitFor idles the main looper, so assertions on fetched data follow a waitFor. Comment posting
 * is checked both on Server.comments and on the redrawn comment list.
 */
package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Reading an article and its comments, commenting, and searching the stored articles. */
public class ArticleReadTest extends AppTest {

	/** a row as the column list stores it (body null), or with a body as MainActivity stores it */
	private void store(String user, int id, boolean withContent) {
		// Every stored value is copied from the server's seeded article with that id, so the local
		// row matches what the server will send back; the column title is looked up in Server.quns
		// by the article's qun.
		Server.Article a = Server.articles.get(id);
		SQLiteDatabase db = db();
		db.execSQL("insert into article(UserName,Article_ID,Title,PubTime,Abstract,Content,Author,ComeFrom,"
				+ "Qun_ID,Qun_Title,Sort_ID,Sort_Title) values(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { user,
				id, a.title, a.pubTime, a.abstracts, withContent ? a.content : null, a.author, a.comeFrom,
				a.qun, Server.quns.get(a.qun).title, a.sortId, a.sortTitle });
		// db() opens a fresh helper on each call, so each helper's connection is closed here once
		// the insert is done.
		db.close();
	}

	/**
	 * Returns the row's Content and Is_Readed as strings, or null when that user has no row for
	 * that id.
	 */
	private String[] row(String user, int id) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("select Content,Is_Readed from article where UserName=? and Article_ID=?",
				new String[] { user, String.valueOf(id) });
		// getString yields null for a NULL column, so a row stored without a body reads back as {
		// null, ... }.
		String[] r = c.moveToNext() ? new String[] { c.getString(0), c.getString(1) } : null;
		c.close();
		db.close();
		return r;
	}

	/** ArticleShow as a column list opens it */
	private ArticleShow open(String id, String title) {
		// The id travels as a string extra; the title extra is left out when null, as some callers
		// open by id alone.
		Intent intent = new Intent(app(), ArticleShow.class).putExtra("Article_ID", id);
		if (title != null) {
			intent.putExtra("ArticleTitle", title);
		}
		// setup() takes the activity through to resumed; the fetches it starts are still pending
		// at this point.
		return Robolectric.buildActivity(ArticleShow.class, intent).setup().get();
	}

	private ListAdapter comments(ArticleShow a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.CommentList);
		// The comment adapter is set only after the comment fetch returns, so it stays null until
		// then.
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	private String text(ArticleShow a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void readsAnArticle() throws Exception {
		signIn("alice", "123456");
		store("alice", 12, false);
		ArticleShow a = open("12", "计算机学院新闻12");
		WebView web = (WebView) a.findViewById(R.id.webView1);
		// The body is loaded into the WebView only after the article fetch, so its last loaded
		// data is the signal that the fetch is done.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

		assertEquals("计算机学院新闻12", text(a, R.id.Article_Title));
		assertEquals("发布时间:2013-10-12 09:12:00", text(a, R.id.PubTime));
		assertEquals("作者:张老师", text(a, R.id.textView3));
		assertEquals("来源于:计算机学院", text(a, R.id.textView4));
		assertEquals("<p>计算机学院第12条新闻的正文。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The row was stored with a null Content; after opening, it holds the server's body and
		// Is_Readed is "1".
		assertEquals("<p>计算机学院第12条新闻的正文。</p>", row("alice", 12)[0]);
		assertEquals("1", row("alice", 12)[1]);
	}

	@Test
	public void listsCommentsAndPostsOne() throws Exception {
		signIn("bob", "654321");
		store("bob", 12, false);
		ArticleShow a = open("12", "计算机学院新闻12");
		ListAdapter list = comments(a);
		Button button = (Button) a.findViewById(R.id.commentButton);
		EditText box = (EditText) a.findViewById(R.id.commentBox);
		assertEquals(2, list.getCount());
		assertEquals("alice", ((Map<?, ?>) list.getItem(0)).get("UserName"));
		assertEquals("谢谢支持", ((Map<?, ?>) list.getItem(0)).get("Content"));
		assertEquals("写得很好", ((Map<?, ?>) list.getItem(1)).get("Content"));
		// On the article page the button shows the comment count; on the comment page it shows an
		// empty label.
		assertEquals("2", button.getText().toString());

		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		button.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("", button.getText().toString());
		button.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("2", button.getText().toString());
		// swiped by hand, the button still goes to the other page
		pager.setCurrentItem(1);
		button.performClick();
		assertEquals(0, pager.getCurrentItem());
		// Clicking with an empty box only switched pages; no comment reached the server.
		assertEquals(2, Server.comments.size());

		box.setText("很有用");
		button.performClick();
		// The box is cleared only after a successful post, so an empty box marks the end of the
		// request.
		waitFor(() -> box.getText().length() == 0);
		assertEquals("亲，谢谢你的评论~", ShadowToast.getTextOfLatestToast());
		// The new comment is appended after the two seeded ones and is recorded under bob's server
		// id, 2.
		Server.Comment c = Server.comments.get(2);
		assertEquals(12, c.article);
		assertEquals(2, c.user);
		assertEquals("很有用", c.content);
		ListView view = (ListView) a.findViewById(R.id.CommentList);
		view.requestLayout();
		// A relayout plus a second of looper time lets the refreshed list build its child views;
		// the new comment then sits at child 0, above the older ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, view.getCount());
		assertEquals("很有用", ((TextView) view.getChildAt(0).findViewById(R.id.CommentContent)).getText().toString());
		assertEquals("bob", ((TextView) view.getChildAt(0).findViewById(R.id.CommentNickName)).getText().toString());
		assertEquals("3", button.getText().toString());
	}

	@Test
	public void commentRefused() throws Exception {
		signIn("bob", "654321");
		store("bob", 5, false);
		ArticleShow a = open("5", "计算机学院新闻5");
		comments(a);
		// With the server's sessions cleared, bob's sid is refused, so the post fails: the typed
		// text stays and no comment is added.
		Server.sessions.clear();
		EditText box = (EditText) a.findViewById(R.id.commentBox);
		box.setText("再试一次");
		a.findViewById(R.id.commentButton).performClick();
		waitFor(() -> "获取数据失败~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("再试一次", box.getText().toString());
		assertEquals(2, Server.comments.size());
	}

	@Test
	public void articleWithoutComments() throws Exception {
		signIn("alice", "123456");
		store("alice", 5, false);
		ArticleShow a = open("5", "计算机学院新闻5");
		// Article 5 has no seeded comments: the list is empty, the button reads "0", and no
		// failure toast is shown.
		assertEquals(0, comments(a).getCount());
		assertEquals("0", text(a, R.id.commentButton));
		assertEquals("计算机学院新闻5", text(a, R.id.Comment_Title));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownArticle() throws Exception {
		signIn("alice", "123456");
		// not stored locally either: nothing to show
		ArticleShow a = open("999", null);
		// Article 999 is known neither to the server nor locally, so only the failure toast
		// appears and no local row is created.
		waitFor(() -> "文章读取失败~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(a, R.id.Article_Title));
		assertEquals(0, comments(a).getCount());
		assertNull(row("alice", 999));

		// stored locally but unknown to the server: the stored row stays as it was
		SQLiteDatabase db = db();
		db.execSQL("insert into article(UserName,Article_ID,Title,PubTime,Abstract,Content,Author,ComeFrom,Qun_ID,"
				+ "Qun_Title) values('alice',998,'旧文章','2013-09-01 08:00:00','摘要','<p>旧正文</p>','王老师','校报',"
				+ "101,'计算机学院')");
		db.close();
		a = open("998", "旧文章");
		WebView web = (WebView) a.findViewById(R.id.webView1);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("作者:王老师", text(a, R.id.textView3));
		// The server does not know 998, so the locally stored body is shown and left as it was.
		assertEquals("<p>旧正文</p>", row("alice", 998)[0]);

		// a row as load-more stores it, with no author, source or column title: the rest still shows
		db = db();
		db.execSQL("insert into article(UserName,Article_ID,Title,PubTime,Abstract,Content,Qun_ID) values("
				+ "'alice',997,'旧通知','2013-09-02 08:00:00','摘要','<p>旧通知正文</p>',101)");
		db.close();
		a = open("997", "旧通知");
		WebView web2 = (WebView) a.findViewById(R.id.webView1);
		waitFor(() -> shadowOf(web2).getLastLoadDataWithBaseURL() != null);
		// A row with a NULL Author yields the bare label, and the other fields still fill in.
		assertEquals("作者:", text(a, R.id.textView3));
		assertEquals("发布时间:2013-09-02 08:00:00", text(a, R.id.PubTime));
	}

	/** a reply that is not JSON (a Wi-Fi login page) fails the comment fetch instead of crashing it */
	@Test
	public void commentsReplyNotJson() throws Exception {
		signIn("alice", "123456");
		store("alice", 12, false);
		// Server.raw replaces the GetComment reply with this non-JSON text.
		Server.raw.put("GetComment", "<html>请先登录校园网</html>");
		ArticleShow a = open("12", null);
		// String.valueOf turns a missing toast into "null", so the check stays false until the
		// failure toast appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据失败"));
		assertEquals("0", text(a, R.id.commentButton));
	}

	private ListView search(SearchArticle s, String words) {
		((EditText) s.findViewById(R.id.SearchWords)).setText(words);
		s.findViewById(R.id.SearchButton).performClick();
		return (ListView) s.findViewById(R.id.SearchList);
	}

	private void tap(ListView list, int position) {
		// The row view is built by the adapter itself, and the position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void searchesStoredArticles() throws Exception {
		signIn("alice", "123456");
		store("alice", 13, true);
		store("alice", 14, false);
		store("alice", 16, true);
		store("bob", 15, true);
		SearchArticle s = Robolectric.buildActivity(SearchArticle.class).setup().get();

		// Only alice's rows are searched: bob's row 15 is stored with a body but never shows up.
		// The two matches come back as 16 and then 13.
		ListView list = search(s, "周");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("篮球赛预告", ((Map<?, ?>) list.getItemAtPosition(0)).get("Title"));
		assertEquals("外语角活动通知", ((Map<?, ?>) list.getItemAtPosition(1)).get("Title"));

		list = search(s, "英语");
		// Article 14 was stored without a body and is still found, and tapping it opens
		// ArticleShow with its id.
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		Intent started = shadowOf(s).getNextStartedActivity();
		assertEquals(ArticleShow.class.getName(), started.getComponent().getClassName());
		assertEquals("14", started.getStringExtra("Article_ID"));
	}

	@Test
	public void searchFindsNothing() throws Exception {
		signIn("alice", "123456");
		store("alice", 13, true);
		SearchArticle s = Robolectric.buildActivity(SearchArticle.class).setup().get();
		ListView list = search(s, "没有这个词");
		// When nothing matches, the list holds one placeholder row instead of being empty, and
		// tapping it starts no activity.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("没有相关搜索结果", ((Map<?, ?>) list.getItemAtPosition(0)).get("Title"));
		tap(list, 0);
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
