/*
 * Tests ShakeActivity. On an accelerometer shake it picks one of the signed-in user's unread
 * stored articles, loads that article's body from the server, shows it and sets its Is_Readed
 * flag. open() registers a shadow accelerometer before the Activity is built, then signs in alice.
 * shake() sends one strong reading and one resting reading. storeRefreshed() inserts rows without
 * a body, as a column refresh does. title(), body() and readed() read back the shown title, the
 * WebView's loaded HTML and the read flag.
 */
package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

public class ShakeActivityTest extends AppTest {

	private ShadowSensorManager sensors;
	/**
	 * Made per test instance and added to the SensorManager in open() before the Activity is
	 * built.
	 */
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ShakeActivity activity;

	@Before
	public void open() throws Exception {
		sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		signIn("alice", "123456");
		// as MainStudio starts it from the sidebar's 摇一摇
		activity = Robolectric.buildActivity(ShakeActivity.class).setup().get();
	}

	/** a row as a column's refresh (GetRefreshArticle) stores it: no body yet */
	private void storeRefreshed(String user, int id, String title) {
		db().execSQL("insert into article(UserName,Article_ID ,Title ,PubTime , Abstract ,Author ,ComeFrom ,Qun_ID ,Qun_Title ,Sort_ID ,Sort_Title )"
				+ "values(?,?,?,?,?,?,?,?,?,?,?)", new Object[] { user, String.valueOf(id), title,
				"2013-10-03 09:03:00", "摘要", "张老师", "计算机学院", "101", "计算机学院", "1", "新闻" });
	}

	/** shakes the phone hard, then lets it rest */
	private void shake() {
		// The first reading is far above resting gravity on x; the second is a phone lying still,
		// 9.8 on z only.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 25f, 3f, 9.8f }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 9.8f }).build());
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.shakeArticle_Title)).getText().toString();
	}

	private String body() {
		// The body is the data of the last loadDataWithBaseURL call on the WebView.
		return shadowOf((WebView) activity.findViewById(R.id.shakewebView1)).getLastLoadDataWithBaseURL().data;
	}

	private int readed(int id) {
		// Looks up by Article_ID alone, for any user; the row must exist, or getInt fails on the
		// empty cursor.
		Cursor c = db().rawQuery("select Is_Readed from article where Article_ID = ?", new String[] { "" + id });
		c.moveToFirst();
		return c.getInt(0);
	}

	@Test
	public void eachShakeShowsAnotherUnreadArticleUntilNoneIsLeft() throws Exception {
		storeRefreshed("alice", 3, "计算机学院新闻3");
		storeRefreshed("alice", 13, "外语角活动通知");
		storeRefreshed("bob", 16, "篮球赛预告");

		shake();
		waitFor(() -> !title().startsWith("摇一摇"));
		String first = title();
		// Which unread row comes first is not fixed, so the expected body follows whichever title
		// appeared.
		int firstId = first.equals("计算机学院新闻3") ? 3 : 13;
		assertEquals("作者:张老师", ((TextView) activity.findViewById(R.id.shaketextView3)).getText().toString());
		assertEquals("来源于:计算机学院", ((TextView) activity.findViewById(R.id.shaketextView4)).getText().toString());
		assertEquals("发布时间:2013-10-03 09:03:00", ((TextView) activity.findViewById(R.id.shakePubTime)).getText().toString());
		assertEquals(firstId == 3 ? "<p>计算机学院第3条新闻的正文。</p>" : "<p>外语角本周四晚举行。</p>", body());
		assertEquals(1, readed(firstId));

		shake();
		waitFor(() -> !title().equals(first));
		assertTrue(title().equals("计算机学院新闻3") || title().equals("外语角活动通知"));
		assertEquals(1, readed(firstId == 3 ? 13 : 3));

		String second = title();
		// Both of alice's rows are now read and 16 belongs to bob, so this shake finds nothing: it
		// toasts, keeps the title and leaves 16 unread.
		shake();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("没有未读文章了，别再摇了~", ShadowToast.getTextOfLatestToast());
		assertEquals(second, title());
		assertEquals(0, readed(16));
		assertFalse(app().isUnReadedArticleNull());
	}

	/** repeated shakes over the same unread articles choose each of them, not always the first */
	@Test
	public void shakesChooseEveryUnreadArticle() throws Exception {
		storeRefreshed("alice", 3, "计算机学院新闻3");
		storeRefreshed("alice", 13, "外语角活动通知");
		Set<String> seen = new HashSet<String>();
		// Shakes up to 30 times, stopping once both titles have been seen.
		for (int i = 0; i < 30 && seen.size() < 2; i++) {
			shake();
			// Exactly one flag set means this shake has finished.
			waitFor(() -> readed(3) + readed(13) == 1);
			seen.add(title());
			// Clearing every flag keeps both rows unread, so each shake chooses between the same
			// two.
			db().execSQL("update article set Is_Readed = 0");
		}
		assertEquals(2, seen.size());
	}

	@Test
	public void rowsStoredByLoadMoreOrMissingOnTheServerDoNotBreakTheShake() throws Exception {
		// load-more (GetQunArticle) stores no author, source or column title
		db().execSQL("insert into article(UserName,Article_ID ,Title ,PubTime , Abstract ,Qun_ID ) values(?,?,?,?,?,?)",
				new Object[] { "alice", "14", "英语竞赛报名", "2013-10-06 10:00:00", "英语竞赛开始报名", "102" });
		// Author, source and column title are null in this row, yet it is shown and its body is
		// loaded.
		shake();
		waitFor(() -> title().equals("英语竞赛报名"));
		assertEquals("<p>报名截止到月底。</p>", body());

		// The server has no article 999, so the shake toasts the no-article message, and the row
		// is still marked read.
		storeRefreshed("alice", 999, "已删除的文章");
		shake();
		waitFor(() -> "没有文章了，别再摇了~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, readed(999));
	}
}
