package com.fenlalio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlalio.main.MainPageSectionFragment;

import server.Server;

/**
 * Base of the app's tests: the server stand-in runs at R.string.Server_Addr, seeded anew for
 * every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		Server.start(Uri.parse(app().getString(R.string.Server_Addr)).getPort());
	}

	/** the main screen's tabs share one static connection, which would outlive an earlier test's database */
	@Before
	public void closeSharedConnection() throws Exception {
		Field db = MainPageSectionFragment.class.getDeclaredField("db");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((SQLiteDatabase) db.get(null)).close();
		}
	}

	protected MyData app() {
		return (MyData) RuntimeEnvironment.getApplication();
	}

	protected String url(String name) {
		return app().getString(R.string.Server_Addr) + name;
	}

	/** the app's local database */
	protected SQLiteDatabase db() {
		return new MyDatabaseHelper(app(), app().getString(R.string.db), null, 1).getWritableDatabase();
	}

	/** the first column of the query's first row, or null */
	protected String column(String sql) {
		Cursor c = db().rawQuery(sql, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/** a session as LoginTask leaves it after a right login */
	protected void signIn(String username, String password) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		JSONObject jo = new JSONObject(new Url_Post(url("Login_Servlet")).GetLoginResult(params));
		MyData mydata = app();
		mydata.setSid(jo.getString("sid"));
		mydata.setLoginstatu(true);
		mydata.setUserName(username);
		mydata.setUid(jo.getString("uid"));
		mydata.setSchoolNo(jo.getString("qun_ID"));
	}

	/** runs the main looper until the condition holds (AsyncTasks work on other threads) */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
