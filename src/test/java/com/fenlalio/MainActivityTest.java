package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalio.main.MainStudio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older two-pane main screen. */
public class MainActivityTest extends NewsTestBase {

	private MainActivity open() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// GetMyBelongsQunTask runs after GetAllArticleTask and fills the columns below the two fixed rows
		waitFor(() -> columns(activity).getAdapter().getCount() > 2);
		return activity;
	}

	private ListView columns(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	private ListView articles(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.contentList);
	}

	/** where the article pane starts once the layout has run */
	private int rightPaneLeft(MainActivity activity) {
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		return articles(activity).getLeft();
	}

	/** loads new articles and columns, counts unread per column, filters by column, 所有栏目 and 收藏夹 */
	@Test
	public void loadsArticlesAndColumnsAndFilters() throws Exception {
		signIn("alice", "123456");
		MainActivity activity = open();
		ListView left = columns(activity), right = articles(activity);
		SlidingLayout sliding = (SlidingLayout) activity.findViewById(R.id.slidingLayout);
		assertEquals(17, right.getAdapter().getCount());
		// the update check: the server's version is newer than the stored one
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(sliding.isLeftLayoutVisible());
		int cs = row(left, "Title", "计算机学院");
		TextView num = (TextView) left.getAdapter().getView(cs, null, left).findViewById(R.id.ArticleNum);
		assertEquals("12", num.getText().toString());
		assertEquals(View.VISIBLE, num.getVisibility());
		View all = left.getAdapter().getView(row(left, "Title", "所有栏目"), null, left);
		assertEquals(View.INVISIBLE, all.findViewById(R.id.ArticleNum).getVisibility());

		click(left, row(left, "Title", "外国语学院"));
		assertFalse(sliding.isLeftLayoutVisible());
		assertEquals(3, right.getAdapter().getCount());
		click(right, row(right, "Title", "英语竞赛报名"));
		Intent show = nextStarted(activity);
		assertEquals(ArticleShow.class.getName(), show.getComponent().getClassName());
		assertEquals("14", show.getStringExtra("Article_ID"));

		click(left, row(left, "Title", "收藏夹"));
		assertEquals(1, right.getAdapter().getCount());
		click(right, row(right, "Title", "***  您目前还没有收藏过信息呢亲   ***"));
		assertNull(nextStarted(activity));
		click(left, row(left, "Title", "所有栏目"));
		assertEquals(17, right.getAdapter().getCount());
	}

	/** a column whose articles the main screen stored, without their Content, lists them */
	@Test
	public void listsAColumnTheMainScreenStored() throws Exception {
		signIn("alice", "123456");
		Robolectric.buildActivity(MainStudio.class).setup();
		waitFor(() -> "2".equals(column("select count(*) from article where Qun_ID=10 and Content is null")));
		MainActivity activity = open();
		ListView left = columns(activity), right = articles(activity);
		click(left, row(left, "Title", "学院动态"));
		assertEquals(2, right.getAdapter().getCount());
		row(right, "Title", "学院动态通知1");
	}

	/** with no column to show, the column task asks to subscribe */
	@Test
	public void noColumnsAsksToSubscribe() throws Exception {
		signIn("carol", "111111");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getShownDialogs().stream().anyMatch(
				d -> "你没有订阅任何资讯，去订阅?".equals(shadowOf((AlertDialog) d).getMessage())));
	}

	/** long press on an article: 收藏 marks it a favourite, 已读 marks it read and greys its title */
	@Test
	public void longPressCollectsAndMarksRead() throws Exception {
		signIn("alice", "123456");
		ListView right = articles(open());
		right.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		right.layout(0, 0, 480, 4000);
		int pos = row(right, "Title", "英语竞赛报名");
		View view = right.getChildAt(pos - right.getFirstVisiblePosition());

		// consumed, so no item click opens the article over the popup
		assertTrue(right.getOnItemLongClickListener().onItemLongClick(right, view, pos, pos));
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_collect_popwindow).performClick();
		assertEquals("1", column("select Is_Collection from article where Article_ID=14"));
		assertEquals("0", column("select Is_Readed from article where Article_ID=14"));

		right.getOnItemLongClickListener().onItemLongClick(right, view, pos, pos);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_read_popwindow).performClick();
		assertEquals("1", column("select Is_Readed from article where Article_ID=14"));
		assertEquals(app().getResources().getColor(R.color.whitegray),
				((TextView) view.findViewById(R.id.TitleContent)).getCurrentTextColor());
	}

	/** b1 toggles the panes; the settings button and the Menu key open OtherFunctionActivity */
	@Test
	public void toggleAndSettings() throws Exception {
		signIn("alice", "123456");
		MainActivity activity = open();
		SlidingLayout sliding = (SlidingLayout) activity.findViewById(R.id.slidingLayout);
		View b1 = activity.findViewById(R.id.b1);
		b1.performClick();
		assertFalse(sliding.isLeftLayoutVisible());
		assertEquals(0, rightPaneLeft(activity));
		b1.performClick();
		assertTrue(sliding.isLeftLayoutVisible());
		assertTrue(rightPaneLeft(activity) > sliding.getWidth() / 2);

		activity.findViewById(R.id.settingBut).performClick();
		assertEquals(OtherFunctionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(OtherFunctionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	/** scrolled to the end of more than six articles, it loads the older ones (GetRefreshArticle) */
	@Test
	public void loadsOlderArticlesAtTheListEnd() throws Exception {
		signIn("alice", "123456");
		storeArticle(10, 101, "计算机学院", "计算机学院新闻10", "2013-10-10 09:10:00");
		MainActivity activity = open();
		ListView right = articles(activity);
		assertEquals(8, right.getAdapter().getCount());
		activity.onScroll(right, 0, 8, 8);
		activity.onScrollStateChanged(right, OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> right.getAdapter().getCount() == 17);
		assertEquals(17, localArticles());
	}

	/** an expired session (statu 555) clears the login flag and goes to LoginActivity */
	@Test
	public void expiredSessionGoesToLogin() throws Exception {
		signIn("alice", "123456");
		app().setSid("expired");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> activity.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertFalse(app().isLoginstatu());
	}
}
