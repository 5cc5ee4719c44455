/*
 * Shows the installed version from preferences and at once starts SoftWareUpdateTask in the
 * background. The back button only finishes this screen.
 */
package com.fenlalio;

import Task.SoftWareUpdateTask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 软件更新：显示当前版本，并由SoftWareUpdateTask向服务器查询最新版本，有新版本时弹出升级提示。
 */
public class SoftWareUpdateActivity extends Activity {
	private Button mRegBack;
	private TextView currentversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soft_ware_update);

		// 与SoftWareUpdateTask比较的是同一个版本号
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		currentversion = (TextView) findViewById(R.id.currentversion);
		// The float defaults to 3.0 when nothing has been saved, so this shows "当前版本：3.0".
		currentversion.setText("当前版本：" + sp.getFloat("Version", 3.0F));

		SoftWareUpdateTask softwareupdate = new SoftWareUpdateTask(SoftWareUpdateActivity.this);
		// The task starts before the back button is wired. Nothing here cancels it if the screen
		// finishes first.
		softwareupdate.execute();

		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		mRegBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
