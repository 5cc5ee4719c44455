/*
 * Walks the column screens against the seeded Server. MyQunList lists columns from locally stored
 * articles and opens ArticleList with the tapped column's Qun_ID. ArticleList fetches that
 * column's articles, lists them, and opens ArticleShow with the tapped Article_ID. listShow lists
 * a column's stored titles without fetching. Counts and rows are found through NewsTestBase's
 * helpers, and ArticleList's fetch finishes only while waitFor idles the looper.
 */
package com.fenlalio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MyQunList → ArticleList, and listShow. */
public class ColumnArticlesTest extends NewsTestBase {

	/** MyQunList lists the stored columns and opens ArticleList, which fetches and lists that column's articles */
	@Test
	public void storedColumnOpensItsArticles() throws Exception {
		signIn("alice", "123456");
		storeArticle(13, 102, "外国语学院", "外语角活动通知", "2013-10-05 10:00:00");
		MyQunList columns = Robolectric.buildActivity(MyQunList.class).setup().get();
		ListView qunList = (ListView) columns.findViewById(R.id.myQunList);
		// Only column 102 has a stored article, so the column list holds a single row.
		assertEquals(1, qunList.getAdapter().getCount());
		click(qunList, row(qunList, "Qun_Title", "外国语学院"));
		Intent open = nextStarted(columns);
		assertEquals(ArticleList.class.getName(), open.getComponent().getClassName());
		assertEquals("102", open.getStringExtra("Qun_ID"));

		ArticleList list = Robolectric.buildActivity(ArticleList.class, open).setup().get();
		ListView articles = (ListView) list.findViewById(R.id.ArticleListView);
		// The stored row for article 13 is joined by the column's other articles fetched from the
		// server, giving three rows in all.
		waitFor(() -> articles.getAdapter().getCount() == 3);
		// A row that carries its column title shows it wrapped in brackets.
		assertEquals("[外国语学院]", ((java.util.Map<?, ?>) articles.getItemAtPosition(0)).get("Qun_Title"));
		click(articles, row(articles, "Title", "英语竞赛报名"));
		Intent show = nextStarted(list);
		assertEquals(ArticleShow.class.getName(), show.getComponent().getClassName());
		assertEquals("14", show.getStringExtra("Article_ID"));
		// ArticleList's fetch also raised the new-article notification, whose tap targets article
		// 17.
		assertEquals("17", tapOf(notification(10)).getStringExtra("Article_ID"));
	}

	/** a row the main screen's load-more stored (no column title) is listed without one */
	@Test
	public void articleListShowsALoadMoreRow() throws Exception {
		signIn("alice", "123456");
		db().execSQL("insert into article(UserName,Article_ID,Title,PubTime,Abstract,Qun_ID) values(?,?,?,?,?,?)",
				new Object[] { "alice", 14, "英语竞赛报名", "2013-10-06 10:00:00", "英语竞赛开始报名", 102 });
		ArticleList list = Robolectric.buildActivity(ArticleList.class,
				new Intent(app(), ArticleList.class).putExtra("Qun_ID", "102")).setup().get();
		ListView articles = (ListView) list.findViewById(R.id.ArticleListView);
		waitFor(() -> articles.getAdapter().getCount() == 2);
		// A row stored with no Qun_Title is shown with an empty column label instead of "[]".
		assertEquals("", ((java.util.Map<?, ?>) articles.getItemAtPosition(row(articles, "Title", "英语竞赛报名"))).get("Qun_Title"));
	}

	/** ArticleList closes itself when the server refuses the session */
	@Test
	public void articleListClosesOnARefusedSession() throws Exception {
		signIn("alice", "123456");
		app().setSid("expired");
		ArticleList list = Robolectric.buildActivity(ArticleList.class,
				new Intent(app(), ArticleList.class).putExtra("Qun_ID", "102")).setup().get();
		// The refused sid makes ArticleList finish itself, and nothing is stored locally.
		waitFor(() -> list.isFinishing());
		assertEquals(0, localArticles());
	}

	/** listShow lists a column's stored titles and opens ArticleShow */
	@Test
	public void listShowOpensAStoredArticle() throws Exception {
		storeArticle(13, 102, "外国语学院", "外语角活动通知", "2013-10-05 10:00:00");
		storeArticle(16, 110, "社团活动", "篮球赛预告", "2013-10-08 11:00:00");
		listShow titles = Robolectric.buildActivity(listShow.class,
				new Intent(app(), listShow.class).putExtra("Qun_ID", "102")).setup().get();
		ListView list = (ListView) titles.findViewById(R.id.contentList);
		// Only the rows of Qun_ID 102 are listed; article 16 belongs to column 110.
		assertEquals(1, list.getAdapter().getCount());
		click(list, row(list, "Title", "外语角活动通知"));
		Intent show = nextStarted(titles);
		assertEquals(ArticleShow.class.getName(), show.getComponent().getClassName());
		assertEquals("13", show.getStringExtra("Article_ID"));
		assertEquals(0, list.getLeft());
	}
}
