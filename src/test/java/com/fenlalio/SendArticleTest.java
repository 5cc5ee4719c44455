/*
 * Tests publishing an article. SendArticleQunList lists the columns the signed-in user administers
 * and opens SendArticle for one, and fill() completes and submits its form. Success is checked
 * through the Activity finishing, the toast, and a direct GetRefreshArticle request made as a
 * subscriber. Refusal is checked through the toast, the re-enabled submit button and an unchanged
 * Server.articles.
 */
package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class SendArticleTest extends AppTest {

	private void type(SendArticle activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Sets every field, with Sort_ID 2, and presses submit; the reply comes later, so callers wait
	 * on its effects.
	 */
	private SendArticle fill(Intent intent) {
		SendArticle activity = Robolectric.buildActivity(SendArticle.class, intent).setup().get();
		type(activity, R.id.SendArticleTitle, "停课通知");
		type(activity, R.id.SendArticleAbstract, "周五停课");
		type(activity, R.id.SendArticleAuthor, "王老师");
		type(activity, R.id.SendArticleComeFrom, "教务处");
		type(activity, R.id.Sort_ID, "2");
		type(activity, R.id.SendArticleContent, "<p>本周五全院停课。</p>");
		activity.findViewById(R.id.Submit).performClick();
		return activity;
	}

	@Test
	public void anAdminPublishesToHisColumnAndASubscriberRefreshGetsIt() throws Exception {
		signIn("alice", "123456");
		// as OtherFunctionActivity's 发通知 row starts it
		SendArticleQunList list = Robolectric.buildActivity(SendArticleQunList.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.MyAdminQunList);
		// The adapter is set only when the server's list arrives; alice administers one column,
		// 101.
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(SendArticle.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("Qun_ID"));

		// Read before submitting: the new article gets the next id above the highest key, e.g.
		// keys up to 15 give 16.
		int newId = java.util.Collections.max(Server.articles.keySet()) + 1;
		SendArticle send = fill(intent);
		// SendArticle finishes itself after a successful submit.
		waitFor(send::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// bob, a subscriber of 101 holding its articles up to 12, refreshes the column
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		signIn("bob", "654321");
		params.add(new BasicNameValuePair("sid", app().getSid()));
		params.add(new BasicNameValuePair("qunid", "101"));
		// newestid and ojList describe what bob already holds of column 101, so the reply's first
		// entry should be the new article.
		params.add(new BasicNameValuePair("newestid", "12"));
		params.add(new BasicNameValuePair("ojList", "1,2,3,4,5,6,7,8,9,10,11,12"));
		JSONArray got = new JSONObject(new Url_Post(url("GetRefreshArticle")).GetLoginResult(params)).getJSONArray("allarticle");
		JSONObject a = got.getJSONObject(0);
		assertEquals(newId, a.getInt("article_ID"));
		assertEquals("停课通知", a.getString("title"));
		assertEquals("王老师", a.getString("author"));
		assertEquals("<p>本周五全院停课。</p>", a.getString("content"));
		// Sort_ID 2 comes back with the sort title 通知.
		assertEquals("通知", a.getString("sort_Title"));
	}

	@Test
	public void whoAdministersNoneOrAnotherColumnCannotPublish() throws Exception {
		signIn("carol", "111111");
		SendArticleQunList list = Robolectric.buildActivity(SendArticleQunList.class).setup().get();
		// carol administers no column, so the screen shows this toast and leaves the list empty.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您没有管理的频道~可以登录鸽子信官网创建频道~", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) list.findViewById(R.id.MyAdminQunList)).getCount());

		// bob administers 110, not 101
		signIn("bob", "654321");
		int articles = Server.articles.size();
		SendArticle send = fill(new Intent(app(), SendArticle.class).putExtra("Qun_ID", "101"));
		// bob is refused for 101: the button is enabled again with its label, the screen stays
		// open and no article is added.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("提交失败~"));
		Button submit = (Button) send.findViewById(R.id.Submit);
		assertTrue(submit.isEnabled());
		assertEquals("提交", submit.getText().toString());
		assertFalse(send.isFinishing());
		assertEquals(articles, Server.articles.size());
	}
}
