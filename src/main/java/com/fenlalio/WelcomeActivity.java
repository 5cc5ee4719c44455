package com.fenlalio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Launcher. With auto-login ticked (AUTO_ISCHECK) it goes on to LoginActivity, which logs in by
 * itself; otherwise it shows the welcome page until "开始使用" is tapped.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSharedPreferences("userInfo", MODE_PRIVATE).getBoolean("AUTO_ISCHECK", false)) {
			toLogin();
			return;
		}
		setContentView(R.layout.welcome);
		Button start = (Button) findViewById(R.id.guidestart);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
	}

	private void toLogin() {
		startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
		finish();
	}
}
