package com.fenlalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import java.util.Map;

/** Helpers of the background-news and older-screen tests: the local article table, lists, notifications. */
public abstract class NewsTestBase extends AppTest {

	/** an article alice already holds, as the article tasks store one */
	protected void storeArticle(int id, int qun, String qunTitle, String title, String pubTime) {
		db().execSQL("insert into article(UserName,Article_ID,Title,PubTime,Abstract,Content,"
				+ "Author,ComeFrom,Qun_ID,Qun_Title,Sort_ID,Sort_Title) values(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
				"alice", id, title, pubTime, "摘要", "", "作者", "来源", qun, qunTitle, 1, "新闻" });
	}

	/** how many articles alice holds */
	protected int localArticles() {
		Cursor c = db().rawQuery("select Article_ID from article where UserName=?",
				new String[] { "alice" });
		int n = c.getCount();
		c.close();
		return n;
	}

	/** the row of the list whose map holds the value under key */
	protected int row(ListView list, String key, String value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (value.equals(String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get(key)))) {
				return i;
			}
		}
		throw new AssertionError("no row " + key + "=" + value);
	}

	protected void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** the Intent a notification's tap sends */
	protected Intent tapOf(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
