/*
 * Robolectric tests of the launch, login, auto-login and registration flows, run against the
 * Server class. Login and registration finish in a background task, so loggedIn polls until the
 * screen starts its next activity. The tests then inspect that intent, the toasts, the button
 * state and the application's session fields. Server.raw makes an endpoint answer with a non-JSON
 * body to reach the failure paths.
 */
package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlalio.main.MainStudio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Launch, log in (right, wrong, automatic) and register. */
public class AccountTest extends AppTest {

	/**
	 * Returns and removes the next intent the activity started, or null when it started none.
	 */
	private Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Fills the login form and clicks the button without awaiting the result, so callers follow
	 * with loggedIn or waitFor.
	 */
	private LoginActivity typeLogin(String name, String password, boolean auto) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.lgoin_accounts)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		((CheckBox) login.findViewById(R.id.auto_login)).setChecked(auto);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** waits for LoginTask and tells which screen it opened */
	private Intent loggedIn(final Activity login) throws Exception {
		// A one-element array lets the lambda keep the intent it polled, since a lambda can only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = started(login)) != null);
		return next[0];
	}

	@Test
	public void launchShowsWelcomeThenLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Without auto-login, the welcome screen waits for its start button.
		assertNull(started(welcome));
		welcome.findViewById(R.id.guidestart).performClick();
		assertEquals(LoginActivity.class.getName(), started(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void rightPasswordStoresSessionAndOpensMainStudio() throws Exception {
		LoginActivity login = typeLogin("alice", "123456", false);
		Intent main = loggedIn(login);
		assertEquals(MainStudio.class.getName(), main.getComponent().getClassName());
		assertTrue(app().isLoginstatu());
		// alice's user id and school number are both 1, and a non-empty session id was stored.
		assertEquals("1", app().getUid());
		assertEquals("1", app().getSchoolNo());
		assertFalse(app().getSid().isEmpty());

		// the sidebar shows the fixed rows and the subscribed columns
		MainStudio studio = Robolectric.buildActivity(MainStudio.class, main).setup().get();
		final ListView sidebar = (ListView) studio.findViewById(R.id.sidebar_list);
		// The list fills once the subscribed columns arrive, so its count is polled until it
		// reaches 6.
		waitFor(() -> sidebar.getCount() == 6);
		String rows = "";
		for (int i = 0; i < sidebar.getCount(); i++) {
			// Rows are built from the adapter with no recycled view, so each title can be read
			// whatever the ListView has laid out. The loop leaves a trailing space that the
			// expected string includes.
			View row = sidebar.getAdapter().getView(i, null, sidebar);
			rows += ((TextView) row.findViewById(R.id.leftlistquntitle)).getText() + " ";
		}
		assertEquals("收藏夹 所有栏目 摇一摇 学院动态 校园生活 更多频道 ", rows);
	}

	@Test
	public void wrongPasswordShowsWarningAndGivesTheButtonBack() throws Exception {
		final LoginActivity login = typeLogin("alice", "wrong", false);
		final Button button = (Button) login.findViewById(R.id.login_btn);
		// The button is disabled at once on click and re-enabled only when the task fails, so its
		// re-enabling marks completion.
		assertFalse(button.isEnabled());
		waitFor(() -> button.isEnabled());
		// The server's refusal code 1001 appears in the toast, and the button text is restored
		// afterwards.
		assertEquals("登录失败:用户名或者密码错误~(1001)", ShadowToast.getTextOfLatestToast());
		assertEquals("登陆", button.getText().toString());
		assertNull(started(login));
		assertFalse(app().isLoginstatu());
	}

	@Test
	public void autoLoginLogsInOnNextLaunch() throws Exception {
		// Logging in once with the box checked stores auto-login for the launches below.
		loggedIn(typeLogin("alice", "123456", true));

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = started(welcome);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The login screen opened from Welcome logs in by itself, with nothing typed, and goes on
		// to MainStudio.
		assertEquals(MainStudio.class.getName(), loggedIn(again).getComponent().getClassName());

		// "切换帐号" turns it off: the next launch stops at the login screen
		OtherFunctionActivity other = Robolectric.buildActivity(OtherFunctionActivity.class).setup().get();
		ListView rows = (ListView) other.findViewById(R.id.listView1);
		// Clicking row 9 with a null view still reaches the list's item listener.
		rows.performItemClick(null, 9, 9);
		welcome = Robolectric.buildActivity(WelcomeActivity.class, started(other)).setup().get();
		assertNull(started(welcome));
		welcome.findViewById(R.id.guidestart).performClick();
		LoginActivity stops = Robolectric.buildActivity(LoginActivity.class, started(welcome)).setup().get();
		// After idling, an enabled button and no started intent show that no automatic login was
		// attempted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stops.findViewById(R.id.login_btn).isEnabled());
		assertNull(started(stops));
	}

	private Register fillRegister(String name) throws Exception {
		final Register register = Robolectric.buildActivity(Register.class).setup().get();
		final Spinner departments = (Spinner) register.findViewById(R.id.spinner1);
		// The form is filled only after the server's department list has reached the spinner.
		waitFor(() -> departments.getAdapter() != null && departments.getAdapter().getCount() > 0);
		assertEquals("示例大学", departments.getAdapter().getItem(0));
		((EditText) register.findViewById(R.id.UserName)).setText(name);
		((EditText) register.findViewById(R.id.reg_password)).setText("pw2013");
		((EditText) register.findViewById(R.id.reg_password2)).setText("pw2013");
		((EditText) register.findViewById(R.id.TrueName)).setText("赵六");
		register.findViewById(R.id.register_btn).performClick();
		return register;
	}

	@Test
	public void registerCreatesAUserWhoCanLogIn() throws Exception {
		Register register = fillRegister("dave");
		// A successful registration sends the user back to LoginActivity.
		assertEquals(LoginActivity.class.getName(), loggedIn(register).getComponent().getClassName());
		assertEquals("注册成功!请登陆订阅资讯!", ShadowToast.getTextOfLatestToast());

		assertEquals(MainStudio.class.getName(), loggedIn(typeLogin("dave", "pw2013", false)).getComponent().getClassName());
		// The newly registered user logs in and gets school number 1.
		assertEquals("1", app().getSchoolNo());
	}

	/** without the group list the form is incomplete; back asks before leaving */
	@Test
	public void registerWithoutGroupListIsIncompleteAndBackAsksFirst() throws Exception {
		Server.raw.put("GetSonQun", "<html>502</html>");
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		// The toast for the failed group list marks that the load is over before the form is
		// filled.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		((EditText) register.findViewById(R.id.UserName)).setText("dave");
		((EditText) register.findViewById(R.id.reg_password)).setText("pw2013");
		((EditText) register.findViewById(R.id.reg_password2)).setText("pw2013");
		((EditText) register.findViewById(R.id.TrueName)).setText("赵六");
		register.findViewById(R.id.register_btn).performClick();
		// With no group list, the check fails before any request, so the toast is read at once.
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());

		// Back is sent as a full down and up pair. It only opens the confirmation dialog, and the
		// screen finishes after the dialog's positive button.
		register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(register.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerAnExistingNameIsRefused() throws Exception {
		final Register register = fillRegister("bob");
		final Button button = (Button) register.findViewById(R.id.register_btn);
		waitFor(() -> button.isEnabled());
		assertEquals("注册失败用户已经存在，或者用户名和密码不匹配~", ShadowToast.getTextOfLatestToast());
		// No intent was started, so the user stays on the register screen.
		assertNull(started(register));

		// a reply that is not JSON fails alike
		Server.raw.put("register_servlet", "<html>502</html>");
		button.performClick();
		waitFor(() -> button.isEnabled());
		// A non-JSON reply gives a different toast from the server's refusal of an existing name.
		assertEquals("注册失败请检查用户名或者密码是否输入正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginScreenOpensRegisterAndRegisterOpensAgreement() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist_btn).performClick();
		assertEquals(Register.class.getName(), started(login).getComponent().getClassName());

		Register register = Robolectric.buildActivity(Register.class).setup().get();
		register.findViewById(R.id.textView3).performClick();
		assertEquals(Agreement.class.getName(), started(register).getComponent().getClassName());
		// Only checks that the agreement screen starts without throwing.
		Robolectric.buildActivity(Agreement.class).setup();
	}
}
