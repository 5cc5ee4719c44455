/*
 * Robolectric tests that drive the settings, profile, password, update, feedback, account-switch,
 * exit and data-cleaning screens against the Server class, whose users, sessions, records, version
 * and raw fields the tests both prime and inspect. Each test builds the activities it needs,
 * clicks their views and uses waitFor to wait on background work. It then checks toasts, started
 * intents, dialogs, shared preferences or the article table. Some steps put a non-JSON body into
 * Server.raw to force a failed reply and clear it before the next step.
 */
package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Task.GetNewArticleTask;
import Task.LoginTask;
import Task.SoftWareUpdateTask;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.fenlalio.main.MainStudio;
import com.fenlalio.service.CleanDataService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Settings, profile, password, update, about, feedback, switch account, exit, data cleaning. */
public class AccountSettingsTest extends AppTest {

	/**
	 * Reads the text of a TextView or a subclass such as EditText; an id of any other view makes
	 * the cast throw.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Builds ViewUserInfo from the given intent, so an intent captured from another screen can be
	 * replayed as a running profile screen.
	 */
	private Activity show(Intent intent) {
		return Robolectric.buildActivity(ViewUserInfo.class, intent).setup().get();
	}

	/**
	 * Posts the credentials straight to Login_Servlet, bypassing the login screen, and returns the
	 * reply's statu code: 111 when accepted and 1001 when refused, as the password test expects.
	 */
	private int login(String user, String password) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", user));
		params.add(new BasicNameValuePair("password", password));
		return new JSONObject(new Url_Post(url("Login_Servlet")).GetLoginResult(params)).getInt("statu");
	}

	@Test
	public void profileOfEachCallerIsShownAndItsNumbersDialled() throws Exception {
		signIn("alice", "123456");
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.myInfo).performClick();
		// getNextStartedActivity hands back the intent MineActivity tried to start, and show turns
		// it into a running profile whose name arrives asynchronously.
		final Activity fromMine = show(shadowOf(mine).getNextStartedActivity());
		waitFor(() -> text(fromMine, R.id.tv_name).equals("张三"));
		assertEquals("好好学习", text(fromMine, R.id.tv_signature));

		// the menu's first row puts the id as "fid"
		Activity menu = Robolectric.buildActivity(OtherFunctionActivity.class).setup().get();
		shadowOf((ListView) menu.findViewById(R.id.listView1)).performItemClick(0);
		final Activity fromMenu = show(shadowOf(menu).getNextStartedActivity());
		waitFor(() -> text(fromMenu, R.id.tv_name).equals("张三"));
		assertEquals("鸽子信会员", text(fromMenu, R.id.department));

		// a member's profile as CommunicationArea and MessageList open it
		Intent intent = new Intent(app(), ViewUserInfo.class).putExtra("fid", "2").putExtra("Qun_Title", "计算机一班");
		final Activity bob = show(intent);
		waitFor(() -> text(bob, R.id.tv_name).equals("李四"));
		// The dial and SMS buttons use different fields: the phone 13800000002 for ACTION_DIAL and
		// 6002 for ACTION_SENDTO.
		bob.findViewById(R.id.call1).performClick();
		Intent dial = shadowOf(bob).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		bob.findViewById(R.id.ms2).performClick();
		Intent sms = shadowOf(bob).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:6002", sms.getDataString());

		// an unknown user id
		final Activity nobody = show(new Intent(app(), ViewUserInfo.class).putExtra("fid", "99"));
		// String.valueOf turns a missing toast into the text null, so the poll keeps waiting
		// instead of throwing before any toast exists.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("读取个人信息失败~"));
		// A failed load leaves the name view at its empty default.
		assertEquals("", text(nobody, R.id.tv_name));
	}

	@Test
	public void editedProfileIsSavedAndLoadedAgain() throws Exception {
		signIn("alice", "123456");
		final Activity modify = Robolectric.buildActivity(Modify.class).setup().get();
		// Waiting for the loaded Major before typing keeps the asynchronous load from landing
		// after the edits.
		waitFor(() -> text(modify, R.id.Major).equals("计算机科学"));
		assertEquals("13800000001", text(modify, R.id.Tel));
		assertTrue(((RadioButton) modify.findViewById(R.id.radioButton1)).isChecked());
		type(modify, R.id.Tel, "13900000009");
		type(modify, R.id.NickName, "阿张");
		((RadioButton) modify.findViewById(R.id.radioButton2)).setChecked(true);
		modify.findViewById(R.id.Modify).performClick();
		waitFor(modify::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// The server-side record is checked directly: the edited Tel is stored, and MoodSign,
		// which this test never typed, keeps its value.
		Map<String, String> info = Server.users.get(1).info;
		assertEquals("13900000009", info.get("Tel"));
		assertEquals("好好学习", info.get("MoodSign"));
		assertEquals("班长", info.get("Describes")); // the screen never loads it, so it comes empty
		// A second Modify screen shows that the edits, including the gender radio button, are read
		// back from the server.
		final Activity again = Robolectric.buildActivity(Modify.class).setup().get();
		waitFor(() -> text(again, R.id.Tel).equals("13900000009"));
		assertEquals("阿张", text(again, R.id.NickName));
		assertTrue(((RadioButton) again.findViewById(R.id.radioButton2)).isChecked());
	}

	@Test
	public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
		signIn("alice", "123456");
		Activity a = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// a reply that is not JSON shows the warning of a failed one
		Server.raw.put("ChangePassword", "<html>502</html>");
		// Old, new and confirm passwords go into editText1, editText2 and editText3.
		type(a, R.id.editText1, "123456");
		type(a, R.id.editText2, "abc123");
		type(a, R.id.editText3, "abc123");
		a.findViewById(R.id.button1).performClick();
		waitFor(() -> "请检查用户名或者密码是否输入正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// Clearing raw restores normal ChangePassword replies for the remaining attempts.
		Server.raw.clear();

		// A wrong old password with matching new ones reaches the server and is refused there.
		type(a, R.id.editText1, "000000");
		type(a, R.id.editText2, "abc123");
		type(a, R.id.editText3, "abc123");
		a.findViewById(R.id.button1).performClick();
		waitFor(() -> "用户名或者密码错误~".equals(ShadowToast.getTextOfLatestToast()));

		type(a, R.id.editText1, "123456");
		type(a, R.id.editText3, "abc124");
		// The mismatch is caught before any request, so the toast is read at once without waitFor.
		// The trailing space belongs to the expected text, and the new-password field is emptied.
		a.findViewById(R.id.button1).performClick();
		assertEquals("两次密码输入不一致 ", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.editText2));

		type(a, R.id.editText2, "abc123");
		type(a, R.id.editText3, "abc123");
		a.findViewById(R.id.button1).performClick();
		waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Logging in directly confirms that the server swapped the password: the new one gives 111
		// and the old one 1001.
		assertEquals(111, login("alice", "abc123"));
		assertEquals(1001, login("alice", "123456"));
	}

	@Test
	public void newerVersionOffersItsDownload() throws Exception {
		signIn("alice", "123456");
		Activity a = Robolectric.buildActivity(SoftWareUpdateActivity.class).setup().get();
		// The screen checks for updates on its own when it starts. The dialog's message is the
		// server's version[2], and its positive button opens version[1].
		assertEquals("当前版本：3.0", text(a, R.id.currentversion));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Server.version[2], shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posts, so the VIEW intent has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Server.version[1], view.getDataString());
	}

	@Test
	public void noDialogWhenUpToDateAndAToastWithoutSession() throws Exception {
		signIn("alice", "123456");
		// The stored Version replaces the 3.0 shown otherwise, and at 3.5 the check must find
		// nothing newer and show no dialog.
		app().getSharedPreferences("userInfo", 0).edit().putFloat("Version", 3.5F).commit();
		Activity a = Robolectric.buildActivity(SoftWareUpdateActivity.class).setup().get();
		assertEquals("当前版本：3.5", text(a, R.id.currentversion));
		// tasks run one after another: when this one is done, the screen's own is too
		final SoftWareUpdateTask t = new SoftWareUpdateTask(a);
		t.execute();
		waitFor(() -> t.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 3.1 stored is the 3.1 on the server
		Server.version[0] = "3.1";
		app().getSharedPreferences("userInfo", 0).edit().putFloat("Version", 3.1F).commit();
		final SoftWareUpdateTask t1 = new SoftWareUpdateTask(a);
		t1.execute();
		waitFor(() -> t1.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// An unknown session id makes the request fail, and the task reports it in a toast ending
		// in the code 555.
		app().setSid("gone");
		final SoftWareUpdateTask t2 = new SoftWareUpdateTask(a);
		t2.execute();
		waitFor(() -> t2.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("获取最新版本信息失败~555", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUsAndFeedback() throws Exception {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.reg_back_btn).performClick();
		assertTrue(about.isFinishing());

		// The feedback is sent as bob so that the stored row can be matched to his user id 2.
		signIn("bob", "654321");
		Activity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		type(a, R.id.SuggestContent, "希望增加夜间模式");
		// An empty title is rejected on the spot, so the toast is checked without waiting.
		a.findViewById(R.id.SuggestSubmit).performClick();
		assertEquals("请输入标题~", ShadowToast.getTextOfLatestToast());
		type(a, R.id.SuggestTitle, "夜间模式");
		a.findViewById(R.id.SuggestSubmit).performClick();
		waitFor(a::isFinishing);
		assertEquals("提交成功~感谢您的建议~", ShadowToast.getTextOfLatestToast());
		// Exactly one suggest row shows that the rejected first attempt stored nothing.
		List<Map<String, String>> kept = Server.records.get("suggest");
		assertEquals(1, kept.size());
		assertEquals("2", kept.get(0).get("user_ID"));
		assertEquals("夜间模式", kept.get(0).get("Title"));
		assertEquals("希望增加夜间模式", kept.get(0).get("Content"));
	}

	@Test
	public void switchAccountTurnsAutoLoginOff() throws Exception {
		signIn("alice", "123456");
		// It is set true here and read back below with true as the default, so only an explicitly
		// stored false can pass.
		app().getSharedPreferences("userInfo", 0).edit().putBoolean("AUTO_ISCHECK", true).commit();
		Activity a = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		a.findViewById(R.id.switch_btn).performClick();
		Intent welcome = shadowOf(a).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// CLEAR_TASK on the Welcome intent drops the settings screen and everything under it from
		// the task.
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(app().getSharedPreferences("userInfo", 0).getBoolean("AUTO_ISCHECK", true));
		assertFalse(app().isLoginstatu());
	}

	@Test
	public void exitEndsSessionStopsPushServiceAndAlarmAndClosesMainStudio() throws Exception {
		// LoginTask as the login screen runs it: the session and the article alarm
		final Activity host = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The arguments mimic the login screen's call, and waiting for the host to finish is how
		// the test knows LoginTask completed.
		new LoginTask(host).execute("alice", "123456", url("Login_Servlet"), "");
		waitFor(host::isFinishing);
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The one scheduled alarm is the article alarm that logging in sets, and exit must cancel
		// it.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		// Starting push work first makes the later isPushEnabled false a real change.
		PushManager.startWork(app(), 0, "LocalPushApiKey");
		// The session id is read before exit so the server's session map can still be checked
		// after the app drops it.
		String sid = app().getSid();
		assertTrue(Server.sessions.containsKey(sid));

		// MainStudio is built so the test can see that exit finishes it as well as the settings
		// screen.
		MainStudio main = Robolectric.buildActivity(MainStudio.class).setup().get();
		final Activity a = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		a.findViewById(R.id.out_btn).performClick();
		// Exit asks for confirmation, and only the positive button ends the session.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Server.sessions.containsKey(sid));
		assertFalse(PushManager.isPushEnabled(app()));
		assertEquals(RecieveNews.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertFalse(app().isLoginstatu());
		assertTrue(main.isFinishing());
	}

	@Test
	public void chosenPeriodIsStoredAndOldUncollectedArticlesCleaned() throws Exception {
		Activity a = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		a.findViewById(R.id.delData).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1); // 1天
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getInt's default of 5 applies only if nothing was stored; the test requires the chosen
		// 1.
		assertEquals(1, app().getSharedPreferences("userInfo", 0).getInt("cleanDayNum", 5));

		SQLiteDatabase db = db();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Three rows cover the cases: an old uncollected article, an old favourite with
		// Is_Collection 1, and one published now. With a one-day period only the first should go.
		db.execSQL("insert into article(UserName,Article_ID,Title,PubTime,Is_Collection) values(?,?,?,?,?)",
				new Object[] { "alice", 1, "old", "2013-10-01 09:01:00", 0 });
		db.execSQL("insert into article(UserName,Article_ID,Title,PubTime,Is_Collection) values(?,?,?,?,?)",
				new Object[] { "alice", 2, "old favourite", "2013-10-02 09:01:00", 1 });
		db.execSQL("insert into article(UserName,Article_ID,Title,PubTime,Is_Collection) values(?,?,?,?,?)",
				new Object[] { "alice", 3, "today", now, 0 });
		Robolectric.buildService(CleanDataService.class).create();
		// Advancing the main looper by three seconds runs whatever is queued there in that time
		// before the table is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Cursor c = db.rawQuery("select Article_ID from article order by Article_ID", null);
		List<Integer> left = new ArrayList<Integer>();
		while (c.moveToNext()) {
			left.add(c.getInt(0));
		}
		c.close();
		db.close();
		// Article 1 is gone, favourite 2 survives despite its age, and 3 is younger than a day.
		assertEquals(Arrays.asList(2, 3), left);
	}

	/** on a fresh install the dialog shows 7天 checked, and the service keeps those 7 days */
	@Test
	public void freshInstallKeepsTheSevenDaysTheDialogShows() throws Exception {
		Activity a = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		a.findViewById(R.id.delData).performClick();
		// Position 5 of the period list is the 7天 entry, which the dialog checks when nothing has
		// been stored.
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition()); // 7天

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SQLiteDatabase db = db();
		db.execSQL("insert into article(UserName,Article_ID,Title,PubTime,Is_Collection) values(?,?,?,?,?)",
				new Object[] { "alice", 1, "8 days old", format.format(new Date(System.currentTimeMillis() - 8 * 86400000L)), 0 });
		db.execSQL("insert into article(UserName,Article_ID,Title,PubTime,Is_Collection) values(?,?,?,?,?)",
				new Object[] { "alice", 2, "6 days old", format.format(new Date(System.currentTimeMillis() - 6 * 86400000L)), 0 });
		Robolectric.buildService(CleanDataService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// group_concat joins the remaining ids; only 2 is left, so the row 8 days old was removed.
		assertEquals("2", column("select group_concat(Article_ID) from article"));
	}

	@Test
	public void pushSwitchDecidesTheNewArticleNotice() throws Exception {
		signIn("alice", "123456");
		Activity a = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		// One click turns push off, and the task that then runs to completion must post no
		// notification.
		a.findViewById(R.id.switchPush).performClick();
		assertFalse(app().isPush());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		final GetNewArticleTask off = new GetNewArticleTask(app());
		off.execute(app().getSid(), "alice", url("GetArticle"));
		waitFor(() -> off.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(0, shadowOf(nm).size());

		a.findViewById(R.id.switchPush).performClick();
		assertTrue(app().isPush());
		SQLiteDatabase db = db();
		// Emptying the article table before the second run makes its result depend on the switch
		// and not on rows the first run may have left.
		db.execSQL("delete from article");
		db.close();
		final GetNewArticleTask on = new GetNewArticleTask(app());
		on.execute(app().getSid(), "alice", url("GetArticle"));
		waitFor(() -> on.getStatus() == AsyncTask.Status.FINISHED);
		// With push on, the fetched articles produce exactly one notification.
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		Activity a = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		// rows and screens are parallel arrays, so a click on rows[i] must start screens[i]. Each
		// getNextStartedActivity consumes one intent, which keeps the checks in order.
		int[] rows = { R.id.my, R.id.subscribe, R.id.sendNotice, R.id.edition, R.id.aboutUs, R.id.feedback };
		Class<?>[] screens = { MineActivity.class, SubscribeOfFirst.class, SendArticleQunList.class,
				SoftWareUpdateActivity.class, AboutUsActivity.class, SuggestActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		a.findViewById(R.id.set_back_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
