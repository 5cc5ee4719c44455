/*
 * Settings hub. Most rows just open another screen through open(). A checkbox toggles the push
 * flag kept in MyData, and the remaining rows switch account, exit, or choose how long articles
 * are kept. State lives in two places: the "userInfo" preferences (AUTO_ISCHECK, cleanDayNum,
 * Version) and the MyData application object (push flag, login status). onCreate must load
 * cleanDayNum before dialog3 can use it as the preselected item.
 */
package com.fenlalio;

import Task.ExitTask;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.fenlalio.service.RecieveNewArticle;

/**
 * 设置界面，由MainStudio的设置按钮打开。各行打开的界面和做的事与OtherFunctionActivity的同名项相同。
 */
public class SetttingActivity extends Activity {
	MyData mydata;
	SharedPreferences sp;
	/**
	 * This is an index into dayNum, not a count of days; the default 5 selects "7天".
	 */
	public int cleanDayNum;//用于清除
	/**
	 * Holds the pending choice while the dialog is open. It is copied into cleanDayNum only on
	 * confirm, so cancelling leaves the saved value unchanged.
	 */
	public int cleanTemp;
	/** 保存的是下标，0表示不删除 */
	public final String[] dayNum = new String[] { "不删除", "1天", "2天", "3天", "5天",
			"7天", "10天", "15天", "30天" };//清除数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
		setContentView(R.layout.activity_settting);
		mydata = (MyData) getApplicationContext();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// If nothing was ever saved, index 5 is used.
		cleanDayNum = sp.getInt("cleanDayNum", 5);

		open(R.id.my, MineActivity.class);
		open(R.id.subscribe, SubscribeOfFirst.class);
		open(R.id.sendNotice, SendArticleQunList.class);
		open(R.id.edition, SoftWareUpdateActivity.class);
		open(R.id.aboutUs, AboutUsActivity.class);
		open(R.id.feedback, SuggestActivity.class);

		TextView currentversion = (TextView) findViewById(R.id.currentversion);
		// The version is read as a float with 3.0 as the default, so it shows as "当前版本：3.0" until
		// something stores another value.
		currentversion.setText("当前版本：" + sp.getFloat("Version", 3.0F));

		//新文章提醒开关，GetNewArticleTask据此决定是否通知
		CheckBox switchPush = (CheckBox) findViewById(R.id.switchPush);
		switchPush.setChecked(mydata.isPush());
		switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the in-memory flag on MyData changes; nothing is written to preferences
				// here.
				mydata.setPush(isChecked);
			}
		});

		findViewById(R.id.delData).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3();
			}
		});

		//切换账号：取消自动登录，回到欢迎界面
		findViewById(R.id.switch_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing auto-login first stops WelcomeActivity from forwarding straight to
				// LoginActivity and logging the same account back in.
				sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
				mydata.setLoginstatu(false);
				Intent intent = new Intent(SetttingActivity.this, WelcomeActivity.class);
				// CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return
				// to a signed-in screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});

		findViewById(R.id.out_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2();
			}
		});

		findViewById(R.id.set_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * cls is final so the anonymous listener can capture it; each call wires one row to one
	 * screen.
	 */
	private void open(int id, final Class<?> cls) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetttingActivity.this, cls));
			}
		});
	}

	/**
	 * 退出：结束会话，停止推送、RecieveNews和取文章的闹钟，并通知MainStudio关闭。ExitTask收到回复后关闭本界面。
	 */
	protected void dialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("退出软件以后将不能收到推送信息");
		builder.setTitle("提示");
		builder.setPositiveButton("继续退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ExitTask runs asynchronously, and the local teardown below runs straight away
				// whatever the task's outcome.
				ExitTask exittask = new ExitTask(SetttingActivity.this);
				exittask.execute();
				NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nMgr.cancelAll();
				mydata.setLoginstatu(false);
				// Any exception from stopping push is swallowed so the rest of the teardown still
				// runs.
				try {
					PushManager.stopWork(SetttingActivity.this);
				} catch (Exception e) {
				}
				Intent intent = new Intent(SetttingActivity.this, RecieveNews.class);
				stopService(intent);

				// 与LoginTask设置闹钟时的Intent相同，才能取消
				intent = new Intent(SetttingActivity.this, RecieveNewArticle.class);
				intent.setAction("GetArtcile");
				// getBroadcast with request code 0 and flags 0 looks up the PendingIntent matching
				// this intent, and am.cancel removes its alarm.
				PendingIntent sender = PendingIntent.getBroadcast(SetttingActivity.this, 0, intent, 0);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.cancel(sender);

				sendBroadcast(new Intent("com.fenlalio.main.exitapp"));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 选择保存数据的时间，确定后保存，CleanDataService据此删除旧文章。
	 */
	private void dialog3() {
		// Starting from the saved index means confirming without tapping an item keeps the old
		// choice.
		cleanTemp = cleanDayNum;
		new AlertDialog.Builder(SetttingActivity.this)
				.setTitle("自定义清除时间").setSingleChoiceItems(dayNum, cleanDayNum, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index in dayNum; for example, 3 means "3天".
						cleanTemp = which;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cleanDayNum = cleanTemp;
						// The index is saved, not the day count, matching how onCreate reads it
						// back.
						sp.edit().putInt("cleanDayNum", cleanDayNum).commit();
					}
				}).setNegativeButton("取消", null).create().show();
	}

}
