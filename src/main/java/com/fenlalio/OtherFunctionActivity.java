/*
 * Builds a settings menu as a fixed list of thirteen title/description rows and routes each tap,
 * by its row position, to another screen, a toast or one of two dialogs. The userInfo preferences
 * are opened once in onCreate. The logout row and the data-cleaning dialog write to them, and
 * cleanDayNum is loaded there as the index of the current choice in dayNum. The exit dialog shuts
 * down notifications, push, the news service and its alarm, while the back button only closes this
 * screen.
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
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.fenlalio.service.RecieveNewArticle;

import java.util.ArrayList;
import java.util.HashMap;

public class OtherFunctionActivity extends Activity
{

	SharedPreferences sp;
	SharedPreferences.Editor editor;
	public int cleanDayNum;//用于清除
	/**
	 * Holds the pending choice while the cleaning dialog is open, so cancelling leaves cleanDayNum
	 * unchanged.
	 */
	public	int cleanTemp;
	public final String[] dayNum = new String[] { "不删除", "1天", "2天", "3天", "5天",
			"7天", "10天", "15天", "30天" };//清除数据
	private Button mRegBack;
	private ArrayList<HashMap<String, Object>> list;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_function);
		ListView listview=(ListView)findViewById(R.id.listView1);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// One editor is kept for the life of the activity, and dialog3 reuses it for each save.
		editor = sp.edit();
		// Stored and read as an index into dayNum rather than as a number of days; when nothing is
		// saved yet, 5 selects the sixth entry, "7天".
		cleanDayNum = sp.getInt("cleanDayNum",5);
		// Declared final so the click listener below can capture it and read the user's uid and
		// login state.
		final MyData mydata= (MyData) getApplicationContext();
			mRegBack = (Button) findViewById(R.id.reg_back_btn);

		// Row order here is the contract with the switch in onItemClick: each row's index is its
		// case number, so inserting or moving a row means renumbering the cases.
		list =new ArrayList<HashMap<String,Object>>();
		String[] from = new String[] { "Name","Describe" };
		HashMap<String, Object> attr=new HashMap<String, Object>();


		attr.put("Name", "我");
		attr.put("Describe", "查看我的信息");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "发通知");
		attr.put("Describe", "仅限频道管理员使用");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "订阅频道");
		attr.put("Describe", "订阅自己喜欢的资讯频道");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "修改信息");
		attr.put("Describe", "修改个人信息");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "更改头像");
		attr.put("Describe", "修改个人头像");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "修改登录密码");
		attr.put("Describe", "");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "软件更新");
		attr.put("Describe", "查看最新版本软件");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "关于我们");
		attr.put("Describe", "关于鸽子信开发团队");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "建议反馈");
		attr.put("Describe", "将你们对软件的建议反馈给我们，让我们做的更好~");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "切换账号");
		attr.put("Describe", "取消自动登陆");
		list.add(attr);

		attr=new HashMap<String, Object>();
		attr.put("Name", "退出软件");
		attr.put("Describe", "退出以后将收不不到消息提醒");
		list.add(attr);
		attr=new HashMap<String, Object>();
		attr.put("Name", "搜索");
		attr.put("Describe", "搜索");
		list.add(attr);
		attr=new HashMap<String, Object>();
		attr.put("Name", "清除数据");
		attr.put("Describe", "定期清除数据");
		list.add(attr);
		// The from keys and the view ids pair up by position, so Name fills R.id.Name and Describe
		// fills R.id.Describe.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.otherfunctionlistitem, from,
				new int[] { R.id.Name,R.id.Describe });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> physicalView, View arg1,
					int position, long id)
			{
				Intent intent=null;
				switch (position)
				{
				case 0:
					 intent=new Intent(OtherFunctionActivity.this,ViewUserInfo.class);
					// The viewer screen gets the current user's own uid under the fid key, so it
					// opens this user's profile.
					intent.putExtra("fid", mydata.getUid());
					intent.putExtra("Qun_Title", "鸽子信会员");
					startActivity(intent);
					break;

				case 1:
					intent=new Intent(OtherFunctionActivity.this,SendArticleQunList.class);
					startActivity(intent);
					break;
				case 2:
					intent=new Intent(OtherFunctionActivity.this,SubscribeOfFirst.class);
					OtherFunctionActivity.this.startActivity(intent);
					break;
				case 3:
					intent=new Intent(OtherFunctionActivity.this,Modify.class);
					OtherFunctionActivity.this.startActivity(intent);
					break;
				case 4:
					Toast.makeText(OtherFunctionActivity.this.getBaseContext(), "该功能未开放~", Toast.LENGTH_LONG).show();
					break;
				case 5:
					intent=new Intent(OtherFunctionActivity.this,ChangePassword.class);
					OtherFunctionActivity.this.startActivity(intent);
					break;
				case 6:
					intent=new Intent(OtherFunctionActivity.this,SoftWareUpdateActivity.class);
					OtherFunctionActivity.this.startActivity(intent);
					break;
				case 7:
					intent=new Intent(OtherFunctionActivity.this,AboutUsActivity.class);
					OtherFunctionActivity.this.startActivity(intent);
					break;
				case 8:
					intent=new Intent(OtherFunctionActivity.this,SuggestActivity.class);
					OtherFunctionActivity.this.startActivity(intent);
					break;
				case 9:
					// Auto-login is turned off with a synchronous commit before the welcome screen
					// starts, so the new value is already stored when that screen runs.
					sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
					mydata.setLoginstatu(false);
				    intent=new Intent(OtherFunctionActivity.this,WelcomeActivity.class);
				    // CLEAR_TASK together with NEW_TASK drops the whole back stack, so after
				    // switching accounts Back cannot return to this screen.
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					OtherFunctionActivity.this.startActivity(intent);


					break;
				case 10:
					// Exiting only happens after the user confirms in a dialog.
					dialog2();

					break;

				case 11:
					 intent=new Intent(OtherFunctionActivity.this,SearchArticle.class);
					OtherFunctionActivity.this.startActivity(intent);
					break;
				case 12:
					// Row 12 opens the retention picker; this screen only stores the chosen value
					// and does not delete anything itself.
					dialog3();
					break;
				default:
					intent=new Intent(OtherFunctionActivity.this,OtherFunctionActivity.class);
					startActivity(intent);
				}
			}
		});

	    mRegBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Back closes this screen and changes no settings.
				OtherFunctionActivity.this.finish();
			} });




	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_other_function, menu);
		return true;
	}

	/**
	 * Asks before exiting the app. On confirm, notifications, push, the polling service and the
	 * alarm are all stopped, and the process is killed once ExitTask has ended the session.
	 */
	protected void dialog2()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("退出软件以后将不能收到推送信息");
		builder.setTitle("提示");
		builder.setPositiveButton("继续退出", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ExitTask exittask=new ExitTask(OtherFunctionActivity.this){
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// Killing the process has to come last, after the session has ended,
						// because nothing after it runs.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				};
				exittask.execute();
				 // These clean-up steps run in this click handler right after the task has been
				 // started, not after it finishes.
				 NotificationManager nMgr =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				    nMgr.cancelAll();

				    MyData mydata=(MyData)getApplicationContext();
				    mydata.setLoginstatu(false);

				    // Any failure while stopping push is swallowed, so the service and the alarm
				    // below are still stopped.
				    try
				    {
				    	PushManager.stopWork(OtherFunctionActivity.this);
				    }
				    catch (Exception e)
				     {
					}
				    Intent intent=new Intent();

					intent.setAction("com.fenlalio.RecieveNews");
					intent.setPackage(getPackageName());   //不带包名的隐式Service Intent会被拒绝
					stopService(intent);

					// AlarmManager.cancel removes only an alarm whose PendingIntent matches this
					// one in target class, action and request code, so these must stay the same as
					// where the alarm is scheduled.
					intent=new Intent(OtherFunctionActivity.this,RecieveNewArticle.class);
					intent.setAction("GetArtcile");
					PendingIntent sender=PendingIntent.getBroadcast(OtherFunctionActivity.this, 0, intent, 0);
					AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
					am.cancel(sender);
			}
		});

		builder.setNegativeButton("取消",
			new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

		builder.create().show();
	}

	private void dialog3() {
		//未重新选择时保持当前设置
		cleanTemp = cleanDayNum;
		AlertDialog.Builder bulider = new AlertDialog.Builder(OtherFunctionActivity.this)
				.setTitle("自定义清除时间").setSingleChoiceItems(dayNum, cleanDayNum, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cleanTemp = which;
					}
				}).setPositiveButton("确定",new DialogInterface.OnClickListener()
			    {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Only confirming copies the pending index and commits it, and the list
						// index is what gets saved, so choosing three days stores 4.
						cleanDayNum = cleanTemp;
						editor.putInt("cleanDayNum", cleanDayNum);
						editor.commit();

					}

			    })
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						});
		bulider.create().show();
	}

}
