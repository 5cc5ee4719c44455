/*
 * Fills the login form from saved preferences and writes the form back before each attempt. It
 * then hands the request to LoginTask, which runs in the background. The views and listeners must
 * all be set up in onCreate before the auto-login call at its end, because login() reads every
 * field. The login button is disabled during an attempt, and nothing in this class enables it
 * again.
 */
package com.fenlalio;

import Task.LoginTask;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Login screen. LoginTask posts the name and password; on success it stores the session and
 * opens MainStudio. The name, and with "记住密码" or "自动登录" the password, are kept in the
 * "userInfo" preferences; with "自动登录" the screen logs in by itself.
 */
public class LoginActivity extends Activity {
	private EditText accounts;
	private EditText password;
	private CheckBox savePassword;
	private CheckBox autoLogin;
	private Button login;
	private Button regist;
	private SharedPreferences sp;
	private MyData mydata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// The cast works only if the application class is MyData; any other class throws
		// ClassCastException.
		mydata = (MyData) getApplicationContext();

		accounts = (EditText) findViewById(R.id.lgoin_accounts);
		password = (EditText) findViewById(R.id.login_password);
		savePassword = (CheckBox) findViewById(R.id.auto_save_password);
		autoLogin = (CheckBox) findViewById(R.id.auto_login);
		login = (Button) findViewById(R.id.login_btn);
		regist = (Button) findViewById(R.id.regist_btn);

		accounts.setText(sp.getString("USER_NAME", ""));
		savePassword.setChecked(sp.getBoolean("ISCHECK", false));
		autoLogin.setChecked(sp.getBoolean("AUTO_ISCHECK", false));
		// The saved password is filled in only if either box was ticked last time; otherwise the
		// field stays blank.
		if (savePassword.isChecked() || autoLogin.isChecked()) {
			password.setText(sp.getString("PASSWORD", ""));
		}

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, Register.class));
			}
		});
		// Auto-login comes last because login() needs the fields, boxes and button set up above.
		if (autoLogin.isChecked()) {
			login();
		}
	}

	private void login() {
		String username = accounts.getText().toString().trim();
		String pw = password.getText().toString();
		// When neither box is ticked, "" is written as the password, so a password saved earlier
		// does not stay stored.
		boolean keep = savePassword.isChecked() || autoLogin.isChecked();
		// commit writes at once, before the task starts, so the saved choices hold even if the
		// login then fails.
		sp.edit().putString("USER_NAME", username).putBoolean("ISCHECK", savePassword.isChecked())
				.putBoolean("AUTO_ISCHECK", autoLogin.isChecked())
				.putString("PASSWORD", keep ? pw : "").commit();
		login.setText("登陆中...");
		login.setEnabled(false);
		LoginTask logintask = new LoginTask(LoginActivity.this);
		// The arguments are positional: name, password, servlet URL built from Server_Addr, then
		// Sid. LoginTask must read them in this order.
		logintask.execute(username, pw, getResources().getString(R.string.Server_Addr) + "Login_Servlet",
				mydata.getSid());
	}
}
