/*
 * Robolectric tests that drive the MainStudio screen through its sidebar, tab pager, per-column
 * article lists, popups and keys, against the Server object's articles, columns and subscriptions.
 * Most tests sign in, build the activity through setup and poll until the column fetch lands. They
 * then read the sidebar and tab titles from the adapters and click rows, idling the main looper so
 * posted work has run before anything is asserted. Several tests edit Server state before the
 * activity is built, so the fetch made on start sees the edited data.
 */
package com.fenlalio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalio.AppTest;
import com.fenlalio.ArticleShow;
import com.fenlalio.R;
import com.fenlalio.SearchArticle;
import com.fenlalio.SetttingActivity;
import com.fenlalio.ShakeActivity;
import com.fenlalio.SubScribeOfSecond;
import com.fenlalio.SubscribeOfFirst;
import com.fenlalio.WelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/**
 * Relies on AppTest for signIn, waitFor, app, db and column; most tests call several of them.
 */
public class MainStudioTest extends AppTest {

	/**
	 * The activity only fetches for the signed-in user, so the sign-in comes first.
	 */
	private MainStudio open(String user, String password) throws Exception {
		signIn(user, password);
		MainStudio a = Robolectric.buildActivity(MainStudio.class).setup().get();
		// The wait ends on either condition because a user without subscriptions gets a toast, and
		// the column count may then never pass four.
		waitFor(() -> a.FatherQunList.size() > 4 || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	private List<String> sidebar(MainStudio a) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < a.mList.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no recycled view, so titles of rows off
			// screen are read too.
			View row = a.mList.getAdapter().getView(i, null, a.mList);
			titles.add(((TextView) row.findViewById(R.id.leftlistquntitle)).getText().toString());
		}
		return titles;
	}

	private void choose(MainStudio a, String title) {
		// An absent title gives position -1, so callers pass only titles that sidebar currently
		// returns.
		int pos = sidebar(a).indexOf(title);
		a.mList.performItemClick(null, pos, pos);
		// Idling runs whatever the click posted to the main thread, so the tabs have been rebuilt
		// and started activities recorded before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> tabs(MainStudio a) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < a.mViewPager.getAdapter().getCount(); i++) {
			// These page titles are what the strip under the pager displays.
			titles.add(a.mViewPager.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	/** the strip's title shows in full, as laid out on the screen */
	private void titleShows(MainStudio a, String title) {
		// Idling first lets the strip lay out its children after a preceding choose.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.pagertab);
		for (int i = 0; i < strip.getChildCount(); i++) {
			TextView text = (TextView) strip.getChildAt(i);
			if (title.equals(text.getText().toString())) {
				// A title passes only with a laid-out, nonzero width at least as wide as its
				// measured text, so a clipped title or one never laid out fails.
				assertTrue(title, text.getWidth() > 0 && text.getWidth() >= text.getPaint().measureText(title));
				return;
			}
		}
		throw new AssertionError(title + " is not in the strip");
	}

	private XListView list(MainStudio a, String qunId) {
		// The fragment for that column id must already have created its view, e.g. after its
		// sidebar entry was chosen or its tab shown; otherwise getView gives null.
		return (XListView) a.mymainpagefragmentlist.get(qunId).getView().findViewById(R.id.MainPageSectionList);
	}

	/** the titles the list shows, without its header and footer */
	@SuppressWarnings("unchecked")
	private List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Skips XListView's header at position 0 and its footer at the end; with 10 articles
		// getCount is 12 and i runs 1 to 10. Each item is a Map whose "Title" key holds the title.
		for (int i = 1; i < list.getCount() - 1; i++) {
			titles.add((String) ((Map<String, Object>) list.getItemAtPosition(i)).get("Title"));
		}
		return titles;
	}

	private View row(ListView list, int position) {
		// The 4000-pixel-tall layout creates child views for the rows of these short lists, so
		// rows can be touched and inspected.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible position, so subtracting it turns an adapter
		// position into a child index; position 0 is the header.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	private void tapFooter(XListView list) {
		// Laying the list out first attaches the footer as a child, so findViewById can reach its
		// content view.
		row(list, 0);
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	@Test
	public void sidebarShowsColumnsAndTheirTabs() throws Exception {
		MainStudio a = open("alice", "123456");
		assertEquals("[收藏夹, 所有栏目, 摇一摇, 学院动态, 校园生活, 更多频道]", sidebar(a).toString());
		assertEquals("[学院动态, 校园生活]", tabs(a).toString()); // first start: 所有栏目
		titleShows(a, "学院动态");

		choose(a, "学院动态");
		assertEquals("[计算机学院, 外国语学院]", tabs(a).toString());
		titleShows(a, "计算机学院");
		choose(a, "收藏夹");
		assertEquals("[我的收藏]", tabs(a).toString());
		choose(a, "所有栏目");
		assertEquals("[学院动态, 校园生活]", tabs(a).toString());

		choose(a, "摇一摇");
		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// activity started by its own choice.
		assertEquals(ShakeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		choose(a, "更多频道");
		assertEquals(SubscribeOfFirst.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** a column subscribed elsewhere shows in the sidebar and tabs back on MainStudio */
	@Test
	public void subscriptionMadeElsewhereShowsOnReturn() throws Exception {
		// Carol has no subscriptions, so the start is awaited on the toast rather than on the
		// column count.
		signIn("carol", "111111");
		ActivityController<MainStudio> main = Robolectric.buildActivity(MainStudio.class).setup();
		MainStudio a = main.get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		choose(a, "更多频道");
		assertEquals(SubscribeOfFirst.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Pausing and stopping mirrors leaving the screen for the subscription screens.
		main.pause().stop();

		Intent intent = new Intent(app(), SubScribeOfSecond.class).putExtra("fatherid", "13").putExtra("qunTitle", "公文通");
		ListView columns = (ListView) Robolectric.buildActivity(SubScribeOfSecond.class, intent).setup().get()
				.findViewById(R.id.listViewOfSecond);
		waitFor(() -> columns.getChildCount() > 0);
		// Subscribes to the first second-level column listed under the parent column 公文通.
		columns.getChildAt(0).findViewById(R.id.button_subornot).performClick();
		// The app-wide flag is set once the subscription completes, and MainStudio reads it when
		// it comes back.
		waitFor(() -> app().isSubAction());

		// Returning must refetch the columns, so the new sidebar entry can only appear
		// asynchronously.
		main.restart().start().resume();
		waitFor(() -> sidebar(a).contains("公文通"));
		choose(a, "公文通");
		assertEquals("[教务通知]", tabs(a).toString());
	}

	@Test
	public void sidebarOpensAndCloses() throws Exception {
		MainStudio a = open("alice", "123456");
		assertTrue(a.mLayout.isOpening()); // first start
		// The menu button toggles the sidebar, closing it here since it opened on first start.
		a.findViewById(R.id.channelmenu).performClick();
		assertFalse(a.mLayout.isOpening());
		// The menu key toggles the sidebar as well, so two presses open and close it.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(a.mLayout.isOpening());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(a.mLayout.isOpening());
		// opened again, a touch on the content closes it
		a.findViewById(R.id.channelmenu).performClick();
		View content = a.findViewById(R.id.animation_layout_content);
		long t = SystemClock.uptimeMillis();
		// The touch lands 10 pixels inside the content's left edge, on the part still visible
		// beside the open sidebar.
		a.mLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, content.getLeft() + 10, 100, 0));
		assertFalse(a.mLayout.isOpening());

		// A second build in the same app counts as a later start, so its sidebar starts closed.
		MainStudio again = Robolectric.buildActivity(MainStudio.class).setup().get();
		assertFalse(again.mLayout.isOpening()); // not the first start any more
	}

	@Test
	public void tabFetchesRefreshesAndLoadsMore() throws Exception {
		Server.articles.get(3).pubTime = "2013-10-03 15:03:00.0"; // the oldest shown, an afternoon
		Server.articles.get(2).pubTime = "2013-10-03 09:02:00.0"; // older, the same day
		MainStudio a = open("alice", "123456");
		XListView list;
		synchronized (Server.class) { // the server answers only after the checks
			choose(a, "学院动态");
			list = list(a, "101");
			// While the fetch is held, the progress bar shows and the list has no rows.
			assertEquals(View.VISIBLE, a.mymainpagefragmentlist.get("101").mainProgress.getVisibility());
			assertEquals(0, rows(list).size());
		}
		XListView l = list;
		waitFor(() -> rows(l).size() == 10);
		assertEquals(View.GONE, a.mymainpagefragmentlist.get("101").mainProgress.getVisibility());
		// Rows run newest first: ten articles, from 12 down to 3.
		assertEquals("计算机学院新闻12", rows(list).get(0));
		assertEquals("计算机学院新闻3", rows(list).get(9));

		// a tapped row opens its article
		list.performItemClick(row(list, 2), 2, 2);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleShow.class.getName(), show.getComponent().getClassName());
		assertEquals("11", show.getStringExtra("Article_ID"));

		// pulling down fetches a newer article, and only that: a row read here is not stored again
		db().execSQL("update article set Is_Readed=1 where Article_ID=11");
		// A newer article in column 101, so a pull-down should return it alone.
		Server.Article n = new Server.Article();
		n.id = 21;
		n.qun = 101;
		n.pubTime = "2013-10-13 09:00:00";
		n.title = "计算机学院新闻21";
		n.abstracts = n.content = n.author = n.comeFrom = n.sortTitle = "";
		Server.articles.put(21, n);
		long t = SystemClock.uptimeMillis();
		// After the down at 20, ten moves of 40 pixels each grow XListView's header by 20, 200
		// pixels in all, which must exceed the header's measured height for the release to call
		// onRefresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 420; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
		waitFor(() -> rows(l).contains("计算机学院新闻21"));
		assertEquals("计算机学院新闻21", rows(list).get(0));
		// Ten rows plus the new article 21.
		assertEquals(11, rows(list).size());

		// the footer loads the older ones, then there are none
		tapFooter(list);
		// The footer fetches the two older articles, 2 and 1, giving 13 rows.
		waitFor(() -> rows(l).contains("计算机学院新闻1"));
		assertEquals("计算机学院新闻1", rows(list).get(rows(list).size() - 1));
		assertEquals(13, rows(list).size());
		// A second tap finds nothing older: a toast and an unchanged count.
		tapFooter(list);
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, rows(list).size());
	}

	@Test
	public void longPressCollectsAndMarksRead() throws Exception {
		MainStudio a = open("alice", "123456");
		choose(a, "学院动态");
		XListView list = list(a, "101");
		waitFor(() -> rows(list).size() == 10);

		// a held press shows the popup and opens no article
		View pressed = row(list, 1);
		long t = SystemClock.uptimeMillis();
		// The press goes to the middle of the first article row.
		int y = pressed.getTop() + pressed.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Holding for a second passes the long-press timeout, so the long click fires before the
		// up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup().isShowing());
		// The long press consumed the tap, so no article screen was started.
		assertNull(shadowOf(a).getNextStartedActivity());
		popup().dismiss();

		// 收藏 on the first row (article 12)
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.bt_collect_popwindow).performClick();
		assertEquals("1", column("select Is_Collection from article where Article_ID=12"));

		// 已读 on the second row (article 11) greys its title
		View second = row(list, 2);
		list.getOnItemLongClickListener().onItemLongClick(list, second, 2, 2);
		popup().getContentView().findViewById(R.id.bt_read_popwindow).performClick();
		assertEquals("1", column("select Is_Readed from article where Article_ID=11"));
		// A row marked read draws its title in whitegray.
		assertEquals(a.getResources().getColor(R.color.whitegray),
				((TextView) second.findViewById(R.id.TitleContent)).getCurrentTextColor());

		// 收藏夹 shows it; there 删除 removes it
		choose(a, "收藏夹");
		// The favourites column's list, visible now that 收藏夹 was chosen.
		XListView favourites = list(a, "111");
		assertEquals("[计算机学院新闻12]", rows(favourites).toString());
		deleteFirst(favourites);
		assertEquals("0", column("select Is_Collection from article where Article_ID=12"));
		assertEquals("[]", rows(favourites).toString());
	}

	private void deleteFirst(XListView favourites) {
		favourites.getOnItemLongClickListener().onItemLongClick(favourites, row(favourites, 1), 1, 1);
		TextView collect = (TextView) popup().getContentView().findViewById(R.id.bt_collect_popwindow);
		// In favourites the collect button reads 删除 and clears the collection flag.
		assertEquals("删除", collect.getText().toString());
		collect.performClick();
		// Idling lets the list update land before rows are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchSettingsBackAndHome() throws Exception {
		MainStudio a = open("alice", "123456");
		long t = SystemClock.uptimeMillis();
		// A touch-down alone on the search field opens the search screen.
		a.search_word.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(SearchArticle.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.settingButton).performClick();
		assertEquals(SetttingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Back first asks for confirmation instead of leaving.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		a.findViewById(R.id.channelmenu).performClick(); // sidebar shut: only the dialog may end the screen
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());

		// Home posts a notification with a red light whose intent reopens WelcomeActivity, then
		// finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification running = shadowOf(nm).getNotification(12);
		assertNotNull(running);
		assertEquals(a.getResources().getColor(R.color.red), running.ledARGB);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** every tab lists its stored articles on first display; the header shows only when pulled */
	@Test
	public void everyTabListsItsArticles() throws Exception {
		MainStudio a = open("alice", "123456");
		// Columns 10 and 11 are the tabs of 所有栏目, shown after the first login.
		XListView first = list(a, "10"), second = list(a, "11"); // 所有栏目 after the first login
		waitFor(() -> rows(first).size() == 2 && rows(second).size() == 2);
		assertEquals("[学院动态通知2, 学院动态通知1]", rows(first).toString());
		// Position 0 is the header, which has zero height while not pulled.
		assertEquals(0, row(first, 0).getHeight());

		choose(a, "学院动态");
		// Paging to the second tab creates its fragment view, which list needs.
		a.mViewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		XListView foreign = list(a, "102");
		waitFor(() -> rows(foreign).size() == 3);
		assertEquals("[口语考试安排, 英语竞赛报名, 外语角活动通知]", rows(foreign).toString());
	}

	/** a column renamed or dropped on the server is renamed or dropped here on the next start */
	@Test
	public void columnsFollowTheServer() throws Exception {
		// A first start stores alice's columns locally before the server changes.
		open("alice", "123456");
		Server.quns.get(101).title = "计算机科学学院";
		Server.subs.get(1).remove(102);
		MainStudio a = Robolectric.buildActivity(MainStudio.class).setup().get();
		// The local qun table loses column 102 once the new start has synced.
		waitFor(() -> "0".equals(column("select count(*) from qun where Qun_ID='102'")));
		choose(a, "学院动态");
		assertEquals("[计算机科学学院]", tabs(a).toString());
	}

	/** back from subscribing, the tabs stay while the columns are fetched again */
	@Test
	public void tabsStayOnReturnFromSubscribing() throws Exception {
		signIn("alice", "123456");
		ActivityController<MainStudio> main = Robolectric.buildActivity(MainStudio.class).setup();
		MainStudio a = main.get();
		// The same wait as open, minus the toast, since alice has subscriptions.
		waitFor(() -> a.FatherQunList.size() > 4);
		main.pause().stop();
		app().setSubAction(true); // as a subscription leaves it
		// AsyncTasks handed to this executor never run, so the columns' refetch cannot replace the
		// tabs.
		ShadowPausedAsyncTask.overrideExecutor(task -> {}); // the columns' fetch has not begun
		main.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The tabs built before the return are still there.
		assertEquals("[学院动态, 校园生活]", tabs(a).toString());
	}

	/** a tab made without a column id (as the system rebuilds one) takes a pull-down */
	@Test
	public void tabWithoutColumnTakesAPullDown() {
		// Passes if onRefresh does not throw on a fragment with no column id and no activity.
		new MainPageSectionFragment().onRefresh();
	}

	@Test
	public void columnWithNoArticles() throws Exception {
		// Column 10 has no articles when the screen opens.
		Server.articles.values().removeIf(article -> article.qun == 10);
		MainStudio a = open("alice", "123456");
		XListView list = list(a, "10");
		waitFor(() -> a.mymainpagefragmentlist.get("10").mainProgress.getVisibility() == View.GONE);
		assertEquals(0, rows(list).size());
		// Tapping the footer of an empty list reports that nothing more exists and adds no rows.
		tapFooter(list);
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list).size());
	}

	@Test
	public void userWithNoSubscriptions() throws Exception {
		MainStudio c = open("carol", "111111");
		waitFor(() -> "暂无记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[收藏夹, 所有栏目, 摇一摇, 更多频道]", sidebar(c).toString());
		// Without subscriptions the pager has no pages.
		assertEquals(0, c.mViewPager.getAdapter().getCount());
	}

	/** with a column chosen, the others keep their own icons */
	@Test
	public void chosenColumnLeavesTheOthersTheirIcons() throws Exception {
		// Adds column 121 to alice's subscriptions, so 兼职就业 shows in her sidebar.
		Server.subs.get(1).add(121);
		MainStudio a = open("alice", "123456");
		choose(a, "兼职就业");
		// Choosing one column leaves the others with their own icons.
		assertEquals(R.drawable.xiaoyuanshenghuo, icon(a, "校园生活"));
		choose(a, "校园生活");
		assertEquals(R.drawable.xueyuandongtai, icon(a, "学院动态"));
	}

	private int icon(MainStudio a, String title) {
		View row = a.mList.getAdapter().getView(sidebar(a).indexOf(title), null, a.mList);
		// Reads which drawable resource the row's icon background was created from.
		return shadowOf(row.findViewById(R.id.leftqunimage).getBackground()).getCreatedFromResId();
	}
}
