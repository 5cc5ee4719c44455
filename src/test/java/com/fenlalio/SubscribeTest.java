/*
 * Tests the column catalogue screens, the per-row subscribe button and ImageLoader against the
 * Server class. The tests read and change the Server maps subs, quns, sessions, records and raw
 * directly. subs is keyed by user id (1 for alice, 3 for carol) and holds column ids. raw is
 * filled with a fixed reply body per endpoint name to feed replies that are not JSON or lack the
 * list. Helpers wait for a list to bind and reach a row count, reach a row by adapter position
 * through the visible children, press a row's button and wait for its toast, and drag past the
 * list end to load more rows. Logos are compared by a single pixel with the server's image files.
 */
package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalio.imageListview.FileManager;
import com.fenlalio.imageListview.ImageLoader;
import com.fenlalio.main.MainStudio;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The column catalogue, subscribing and unsubscribing. */
public class SubscribeTest extends AppTest {

	/** signed in, with the main screen's data already loaded */
	private void login(String user, String password) throws Exception {
		signIn(user, password);
		// Clearing the refresh flag lets the tests see whether a subscribe action sets it again;
		// refusals must leave it false.
		app().setRefreshMainData(false);
	}

	private ListView list(android.app.Activity a, int id, int rows) throws Exception {
		final ListView lv = (ListView) a.findViewById(id);
		// Also needs a laid-out child, because row() reads visible children rather than adapter
		// views.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == rows && lv.getChildCount() > 0);
		return lv;
	}

	private View row(ListView lv, int pos) {
		// Turns an adapter position into a child index, e.g. position 7 with first visible 2 is
		// child 5; a row scrolled out of view gives null.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private String text(ListView lv, int pos, int id) {
		return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
	}

	/** clicks a row's 订阅 button and waits for the reply's toast */
	private void press(ListView lv, int pos) throws Exception {
		// Reset first, so a toast from an earlier step cannot end the wait.
		ShadowToast.reset();
		row(lv, pos).findViewById(R.id.button_subornot).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private SubScribeOfSecond second(String fatherid) throws Exception {
		Intent intent = new Intent(app(), SubScribeOfSecond.class).putExtra("fatherid", fatherid).putExtra("qunTitle", "栏目");
		return Robolectric.buildActivity(SubScribeOfSecond.class, intent).setup().get();
	}

	/** waits for a row's logo and answers whether it is the server's placeholder for qun_Logo */
	private boolean showsLogo(View row, int id, String qunLogo) throws Exception {
		ImageView logo = (ImageView) row.findViewById(id);
		// Waits until the placeholder resource subscribe has been replaced by the downloaded
		// bitmap.
		waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.subscribe);
		// Compares pixel (1, 1) with the same pixel of the file under stubs/server/data/Manage,
		// read from the working directory; this tells xydt.png from gwt.png.
		int shown = ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(1, 1);
		return shown == BitmapFactory.decodeFile("stubs/server/data/Manage/" + qunLogo).getPixel(1, 1);
	}

	/** a drag to the end of the list, then let go: the list end loads the rest */
	private ListView loadMore(SubScribeOfSecond second, ListView lv) throws Exception {
		// Dragging past the end makes the list load its remaining rows and rebind, so 7 rows
		// become 9.
		drag(lv);
		// the rebound list, scrolled to its end
		ListView more = list(second, R.id.listViewOfSecond, 9);
		// Scrolling to position 8 lays out the last rows, so row() can reach positions 7 and 8.
		more.setSelection(8);
		waitFor(() -> more.getLastVisiblePosition() == 8);
		return more;
	}

	private void drag(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom edge, moves up 300 px every 500 ms and lifts at 900 px
		// above the start after 3 s.
		int x = lv.getWidth() / 2, y = lv.getHeight() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, x, y - 300 * i, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - 900, 0));
	}

	/**
	 * Each screen must report the failure as a toast starting with 获取数据失败.
	 */
	private void failsWith(Class<? extends android.app.Activity> screen, Intent intent) throws Exception {
		ShadowToast.reset();
		Robolectric.buildActivity(screen, intent).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取数据失败"));
	}

	/** Replies that are not JSON, or lack the list, show the failure; a failed list-end load keeps the shown rows. */
	@Test
	public void failedRepliesShowTheFailureAndKeepTheList() throws Exception {
		login("alice", "123456");
		// Only GetSecondQunList is broken here, which is enough for SubScribeOfSecond to fail.
		Server.raw.put("GetSecondQunList", "<html>502</html>");
		failsWith(SubScribeOfSecond.class, new Intent(app(), SubScribeOfSecond.class).putExtra("fatherid", "10"));
		// GetQunList feeds both SubscribeActivityIndex and SubscribeOfFirst, so both fail.
		Server.raw.put("GetQunList", "<html>502</html>");
		failsWith(SubscribeActivityIndex.class, new Intent(app(), SubscribeActivityIndex.class));
		failsWith(SubscribeOfFirst.class, new Intent(app(), SubscribeOfFirst.class));
		// Valid JSON whose statu lacks the qun list fails the same way.
		Server.raw.put("GetQunList", "{\"statu\":111}");
		failsWith(SubscribeOfFirst.class, new Intent(app(), SubscribeOfFirst.class));

		Server.raw.clear();
		ListView lv = list(second("10"), R.id.listViewOfSecond, 7);
		// With every session dropped the list-end load fails; the test then checks that the seven
		// rows already shown stay.
		Server.sessions.clear();
		ShadowToast.reset();
		drag(lv);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(7, lv.getCount());
	}

	/** a server may list a column of another level before the school's own ones */
	@Test
	public void catalogueSkipsColumnsOfOtherLevels() throws Exception {
		signIn("alice", "123456");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sid", app().getSid()));
		JSONObject reply = new JSONObject(new Url_Post(url("GetQunList")).GetLoginResult(params));
		// Moves the last entry of qun to the front, e.g. [a, b, c] becomes [c, a, b]. The list
		// still shows the same four columns in order, so the moved entry is skipped.
		JSONArray qun = reply.getJSONArray("qun"), moved = new JSONArray().put(qun.get(qun.length() - 1));
		for (int i = 0; i < qun.length() - 1; i++) {
			moved.put(qun.get(i));
		}
		Server.raw.put("GetQunList", reply.put("qun", moved).toString());
		ListView lv = list(Robolectric.buildActivity(SubscribeOfFirst.class, new Intent(app(), SubscribeOfFirst.class)).setup().get(), R.id.listViewOfFirstSubscribe, 4);
		assertEquals("公文通", text(lv, 3, R.id.qun_Title));
		assertTrue(showsLogo(row(lv, 0), R.id.Qun_Logo, "xydt.png"));
		assertTrue(showsLogo(row(lv, 3), R.id.Qun_Logo, "gwt.png"));
	}

	/**
	 * Counts rows for the column across all users.
	 */
	private int localQunRows(String qunId) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("select * from qun where Qun_ID=?", new String[] { qunId });
		int n = c.getCount();
		c.close();
		return n;
	}

	private void putLocalQun(String qunId, String father) {
		SQLiteDatabase db = db();
		// Gives alice a local row for the column, so a later unsubscribe can be checked to delete
		// it.
		db.execSQL("insert into qun(UserName,Qun_ID,Title,Father_ID) values(?,?,?,?)", new Object[] { "alice", qunId, "栏目", father });
	}

	/** 更多频道 lists the school's level-1 columns, a row opens its level-2 list, the list end loads the rest. */
	@Test
	public void catalogueListsColumnsAndAppendsAtTheEnd() throws Exception {
		signIn("alice", "123456");
		SubscribeOfFirst first = Robolectric.buildActivity(SubscribeOfFirst.class, new Intent(app(), SubscribeOfFirst.class)).setup().get();
		ListView lv = list(first, R.id.listViewOfFirstSubscribe, 4);
		assertEquals("学院动态", text(lv, 0, R.id.qun_Title));
		assertEquals("公文通", text(lv, 3, R.id.qun_Title));
		assertTrue(showsLogo(row(lv, 0), R.id.Qun_Logo, "xydt.png"));
		assertTrue(showsLogo(row(lv, 3), R.id.Qun_Logo, "gwt.png"));
		assertFalse(showsLogo(row(lv, 3), R.id.Qun_Logo, "xydt.png"));

		lv.performItemClick(row(lv, 0), 0, 0);
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(SubScribeOfSecond.class.getName(), next.getComponent().getClassName());
		// The level-1 row 学院动态 passes its id 10 as fatherid.
		assertEquals("10", next.getStringExtra("fatherid"));

		SubScribeOfSecond second = Robolectric.buildActivity(SubScribeOfSecond.class, next).setup().get();
		assertEquals("学院动态", ((TextView) second.findViewById(R.id.textViewOfSecond)).getText().toString());
		lv = list(second, R.id.listViewOfSecond, 7);
		assertEquals("计算机学院", text(lv, 0, R.id.sonqun_Title));
		// Column 101 has two subscribers, and row 0 shows it held while row 2 shows it free.
		assertEquals("2", text(lv, 0, R.id.text_subPersonNumber));
		assertEquals("已订阅", text(lv, 0, R.id.button_subornot));
		assertEquals("+订阅", text(lv, 2, R.id.button_subornot));

		assertTrue(showsLogo(row(lv, 0), R.id.sonQun_Logo, "jsj.png"));

		lv = loadMore(second, lv);
		View last = lv.getAdapter().getView(8, null, lv);
		assertEquals("艺术学院", ((TextView) last.findViewById(R.id.sonqun_Title)).getText().toString());
		// each row keeps its own logo, the added ones too
		assertTrue(showsLogo(lv.getAdapter().getView(0, null, lv), R.id.sonQun_Logo, "jsj.png"));
		assertTrue(showsLogo(last, R.id.sonQun_Logo, "ys.png"));
		// the rebound list's buttons work as well: 法学院, an added row
		assertEquals("法学院", text(lv, 7, R.id.sonqun_Title));
		press(lv, 7);
		assertEquals("已订阅", text(lv, 7, R.id.button_subornot));
		assertEquals("1", text(lv, 7, R.id.text_subPersonNumber));
		// Column 108 is 法学院, now in alice's set on the server, with a count of 1.
		assertTrue(Server.subs.get(1).contains(108));

		// shown as held on the next visit, where one press leaves it
		SubScribeOfSecond again = second("10");
		// The same column is reached again through a fresh screen and a second load-more.
		lv = loadMore(again, list(again, R.id.listViewOfSecond, 7));
		assertEquals("已订阅", text(lv, 7, R.id.button_subornot));
		press(lv, 7);
		assertEquals("操作成功,你取消了该频道", ShadowToast.getTextOfLatestToast());
		assertFalse(Server.subs.get(1).contains(108));
	}

	/**
	 * the button subscribes and unsubscribes (label, count, server, local qun table and the
	 * flags MainStudio reloads on); a column that needs approval only shows the waiting message.
	 */
	@Test
	public void buttonSubscribesAndUnsubscribes() throws Exception {
		login("alice", "123456");
		putLocalQun("110", "11");
		// Father 11 has two columns: row 0 (110) is held, row 1 (112) is not.
		ListView lv = list(second("11"), R.id.listViewOfSecond, 2);
		assertEquals("+订阅", text(lv, 1, R.id.button_subornot));
		press(lv, 1);
		assertEquals("操作成功,你将接收到该频道的最新消息", ShadowToast.getTextOfLatestToast());
		assertEquals("已订阅", text(lv, 1, R.id.button_subornot));
		assertEquals("1", text(lv, 1, R.id.text_subPersonNumber));
		assertTrue(Server.subs.get(1).contains(112));
		// Both flags are set by the subscribe, after login() cleared the refresh flag.
		assertTrue(app().isSubAction());
		assertTrue(app().isRefreshMainData());

		press(lv, 0);
		assertEquals("操作成功,你取消了该频道", ShadowToast.getTextOfLatestToast());
		assertEquals("+订阅", text(lv, 0, R.id.button_subornot));
		assertEquals("0", text(lv, 0, R.id.text_subPersonNumber));
		assertFalse(Server.subs.get(1).contains(110));
		// Unsubscribing also deletes the local qun row added above.
		assertEquals(0, localQunRows("110"));

		// Column 121 under father 12 needs approval: label, count and subs stay unchanged, and
		// only a subscribeRequest record is kept.
		lv = list(second("12"), R.id.listViewOfSecond, 1);
		press(lv, 0);
		assertEquals("操作成功,请等待管理员审核通过", ShadowToast.getTextOfLatestToast());
		assertEquals("+订阅", text(lv, 0, R.id.button_subornot));
		assertEquals("0", text(lv, 0, R.id.text_subPersonNumber));
		assertFalse(Server.subs.get(1).contains(121));
		assertEquals("121", Server.records.get("subscribeRequest").get(0).get("qun_ID"));
	}

	/** SubscribeActivityIndex lists the school's columns and opens SubScribeSonQun, whose buttons subscribe and unsubscribe. */
	@Test
	public void indexOpensSonQunWhoseButtonsSubscribe() throws Exception {
		login("carol", "111111");
		// MainStudio is shown and then stopped, so that resuming it after the subscribe shows
		// whether it reloads.
		ActivityController<MainStudio> main = Robolectric.buildActivity(MainStudio.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		main.pause().stop();
		SubscribeActivityIndex index = Robolectric.buildActivity(SubscribeActivityIndex.class, new Intent(app(), SubscribeActivityIndex.class)).setup().get();
		ListView lv = list(index, R.id.listView1, 4);
		assertEquals("校园生活", text(lv, 1, R.id.qun_Title));
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(SubScribeSonQun.class.getName(), next.getComponent().getClassName());

		lv = list(Robolectric.buildActivity(SubScribeSonQun.class, next).setup().get(), R.id.listView1, 2);
		assertEquals("社团活动", text(lv, 0, R.id.sonqun_Title));
		assertEquals("+订阅", text(lv, 0, R.id.button_subornot));
		assertEquals("1", text(lv, 0, R.id.text_subPersonNumber));
		press(lv, 0);
		assertEquals("已订阅", text(lv, 0, R.id.button_subornot));
		assertEquals("2", text(lv, 0, R.id.text_subPersonNumber));
		assertTrue(Server.subs.get(3).contains(110));
		assertTrue(app().isRefreshMainData());
		// the main screen it goes back to shows the column in its sidebar
		main.restart().start().resume();
		ListView sidebar = (ListView) main.get().findViewById(R.id.sidebar_list);
		waitFor(() -> sidebar.getCount() == 5);
		assertEquals("校园生活", text(sidebar, 3, R.id.leftlistquntitle));

		// The same button reverses the subscribe, and the count drops back to 1.
		press(lv, 0);
		assertEquals("操作成功,你取消了该频道", ShadowToast.getTextOfLatestToast());
		assertEquals("+订阅", text(lv, 0, R.id.button_subornot));
		assertEquals("1", text(lv, 0, R.id.text_subPersonNumber));
		assertFalse(Server.subs.get(3).contains(110));
	}

	/** Unsubscribing a column the server says one does not hold, and an unknown column, fail and change nothing. */
	@Test
	public void refusedChangesLeaveEverythingAsItWas() throws Exception {
		login("alice", "123456");
		putLocalQun("101", "10");
		ListView lv = list(second("10"), R.id.listViewOfSecond, 7);
		// The server no longer holds 101 for alice while the row still shows it held, so the
		// unsubscribe is refused with code 002. Label, count and local row stay as they were.
		Server.subs.get(1).remove(101);
		press(lv, 0);
		assertEquals("操作失败，请检查网络服务器错误(002)~", ShadowToast.getTextOfLatestToast());
		assertEquals("已订阅", text(lv, 0, R.id.button_subornot));
		assertEquals("2", text(lv, 0, R.id.text_subPersonNumber));
		assertEquals(1, localQunRows("101"));

		// Column 103 is removed from the server, so subscribing to it is refused the same way.
		Server.quns.remove(103);
		press(lv, 2);
		assertEquals("操作失败，请检查网络服务器错误(002)~", ShadowToast.getTextOfLatestToast());
		assertEquals("+订阅", text(lv, 2, R.id.button_subornot));
		assertFalse(Server.subs.get(1).contains(103));
		// Both flags are still false from login(), since neither refused action set them.
		assertFalse(app().isSubAction());
		assertFalse(app().isRefreshMainData());
	}

	/** ImageLoader: a logo is downloaded once and kept on storage; while the list scrolls only storage is read. */
	@Test
	public void logoIsDownloadedOnceAndKeptOnStorage() throws Exception {
		// External storage is marked mounted, as the check on the saved files at the end needs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/subscribe.png"));
		final AtomicInteger hits = new AtomicInteger();
		// A local HTTP server on a free port answers every path with subscribe.png and counts its
		// requests.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/Manage/logo.png";
			ImageView scrolling = new ImageView(app()), idle = new ImageView(app()), again = new ImageView(app());
			// While scrolling, with nothing stored, the loader fetches nothing: after 300 ms there
			// are no requests and the view still shows the placeholder.
			new ImageLoader(app()).DisplayImage(url, scrolling, true);
			Thread.sleep(300);
			waitFor(() -> true);
			assertEquals(0, hits.get());
			assertEquals(R.drawable.subscribe, shadowOf(scrolling.getDrawable()).getCreatedFromResId());

			// Not scrolling, the loader downloads the logo and stores it.
			new ImageLoader(app()).DisplayImage(url, idle, false);
			waitFor(() -> shadowOf(idle.getDrawable()).getCreatedFromResId() != R.drawable.subscribe);
			// A new loader, scrolling again, shows the logo from storage, so the request count
			// stays at 1.
			new ImageLoader(app()).DisplayImage(url, again, true);
			waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() != R.drawable.subscribe);
			assertEquals(1, hits.get());
			assertTrue(new File(FileManager.getSaveFilePath()).list().length > 0);
		} finally {
			// Stopped in finally, so a failed assertion still frees the port.
			http.stop(0);
		}
	}
}
