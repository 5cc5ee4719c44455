/*
 * Home screen listing the user's groups, each with its members, in an expandable list. onCreate
 * fills groupList and childList from local SQLite tables for the MyData user name, one member list
 * per group in the same order, and builds MyListAdapter over them and a tags array of expanded
 * flags. Child taps open ViewUserInfo for that member. It then calls UpdateData, which creates the
 * photo folders on external storage when missing and starts GetAllQunTask with server URLs, the
 * session id and the photo path. Home, Back and a confirmed Menu dialog all post a notification
 * and kill the process.
 */
package com.fenlalio;

import Adapter.MyListAdapter;

import Model.SetNotification;

import Task.GetAllQunTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommunicationArea extends Activity  {
	public MyListAdapter adapter;
	/**
	 * groupList and childList are parallel: childList.get(i) holds the members of
	 * groupList.get(i), and the child-click handler relies on that pairing.
	 */
	public ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
	public ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * tags[i] is 1 while group i is expanded and 0 while it is collapsed. It starts with 26 slots
	 * and is replaced by an array sized to the group count once at least one group is loaded; with
	 * no groups, the 26-slot array is what the adapter and GetAllQunTask receive.
	 */
	public int[] tags = new int[26];
	ExpandableListView mExpandableListView;
	MyData mydata;
	private SQLiteDatabase db;
	private MyDatabaseHelper mydatabasehelper;
	static final int SCROLL_ACTION = 0;
	private String photopath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		photopath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + getResources().getString(R.string.PhotoPath);
		mydatabasehelper = new MyDatabaseHelper(this,
				getResources().getString(R.string.db), null, 1);
		db = mydatabasehelper.getReadableDatabase();

		// 获取群列表信息
		mydata = (MyData) getApplicationContext();

		// Ascending Qun_ID fixes the group positions that the list, childList and tags share.
		String sql = "select Qun_ID,Title,Qun_Gonggao,Qun_Logo,CreateDate from qun where UserName = ? order by Qun_ID ASC";
		Cursor position = db.rawQuery(sql,
				new String[] { String.valueOf(mydata.getUserName()) });

		while (position.moveToNext()) {
			HashMap<String, String> qun1 = new HashMap<String, String>();
			qun1.put("Qun_ID", position.getString(0));
			qun1.put("Title", position.getString(1));
			qun1.put("Qun_Gonggao", position.getString(2));
			qun1.put("Qun_Logo", position.getString(3));
			qun1.put("CreateDate", position.getString(4));
			groupList.add(qun1); // 填充组信息列表

			ArrayList<HashMap<String, String>> SigleGroupUserList = new ArrayList<HashMap<String, String>>();
			// Joins qun_user to users on User_ID for one group, with both tables filtered to the
			// current user name, so only rows stored for this account are joined.
			sql = "select users.User_ID,Is_Admin,TrueName,Photo,MoodSign from qun_user,users where "
					+ "users.UserName = ? and  "
					+ "qun_user.UserName = ? and "
					+ "qun_user.Qun_ID = ? and qun_user.User_ID = users.User_ID ";
			
			Cursor position2 = db.rawQuery(sql, new String[] {
					String.valueOf(mydata.getUserName()),
					String.valueOf(mydata.getUserName()),
					String.valueOf(position.getString(0)) });
			
			while (position2.moveToNext()) {
				HashMap<String, String> singleuser = new HashMap<String, String>();
				// User_ID is read as an int and stored as its decimal text, which is the form
				// later passed as fid.
				singleuser.put("User_ID", Integer.toString(position2.getInt(0)));
				singleuser.put("Is_Admin", position2.getString(1));
				singleuser.put("TrueName", position2.getString(2));
				// The stored photo name is appended to photopath with no separator added in
				// between.
				singleuser.put("Photo", photopath + position2.getString(3));
				singleuser.put("MoodSign", position2.getString(4));
				SigleGroupUserList.add(singleuser); // 填充群内用户列表
			}
			position2.close();
			childList.add(SigleGroupUserList);
		}
		position.close();
		// Every entry starts at 0, so all groups are shown collapsed at first.
		if (groupList.size() > 0) {
			tags = new int[groupList.size()];
			for (int i = 0; i < groupList.size(); i++)
				if (groupList.size() > 0)
					tags[i] = 0;
		}
		
		adapter = new MyListAdapter(this, groupList, childList, tags);
		expandablelistview = (ExpandableListView) this
				.findViewById(R.id.expandableListView1);
		expandablelistview.setAdapter(adapter);
		// 当用户对某个子项点击打开该用户的用户信息界面
		expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(CommunicationArea.this,
						ViewUserInfo.class);
				// The member id and the group title are looked up by position in the parallel
				// lists; returning false leaves the click marked as not handled.
				intent.putExtra("fid", childList.get(groupPosition)
						.get(childPosition).get("User_ID").toString()); // ID通过getIntent()传过去。
				intent.putExtra("Qun_Title", groupList.get(groupPosition).get(
						"Title").toString()); // Qun_Title通过getIntent()传过去
				startActivity(intent);
				return false;
			}
		});

		// 展开某个组时，将该组的标记位置为1
		expandablelistview
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						tags[groupPosition] = 1;
					}
				});

		// 关闭某个组时，将该组的标记位置为0
		expandablelistview
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						tags[groupPosition] = 0;
					}
				});
		mydata = (MyData) getApplicationContext();
		// Both cursors were already closed, and the adapter holds in-memory lists, so the database
		// can be closed here.
		db.close();
		// 联网更新

		UpdateData();
	}

	ExpandableListView expandablelistview;

	/**
	 * Builds the group and member endpoint URLs plus the bare server address from resources. The
	 * local photopath here is the relative PhotoPath resource and shadows the absolute field.
	 */
	void UpdateData() {
		String post_group_url = getResources().getString(R.string.Server_Addr)
				+ "GetSonQun";
		String post_child_url = getResources().getString(R.string.Server_Addr)
				+ "GetQunUser";
		String post_getphoto_url = getResources().getString(
				R.string.Server_Addr);
		String photopath = getResources().getString(R.string.PhotoPath);

		// Each folder is created when it is missing. A failure shows a toast, but the refresh still
		// runs.
		File file = new File(Environment.getExternalStorageDirectory(), "gezixin");
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Toast.makeText(getApplicationContext(),
						"无法保存头像~检查一下你是否装了Sd卡~", Toast.LENGTH_LONG).show();
			}
		}
		File file1 = new File(Environment.getExternalStorageDirectory(), "gezixin/photo");
		if (!file1.exists() && !file1.mkdirs()) {
			Toast.makeText(getApplicationContext(),
					"无法保存头像~检查一下你是否装了Sd卡~", Toast.LENGTH_LONG).show();
		}
		// The boolean is true when groups were already loaded locally. The five strings go in this
		// order: group URL, member URL, server address, session id, photo path.
		GetAllQunTask getallquntask = new GetAllQunTask(this, tags,
				groupList.size() > 0 ? true : false);
		getallquntask.execute(post_group_url, post_child_url,
				post_getphoto_url, mydata.getSid().toString(), photopath);
	}

	// 这个是监听返回键状态
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home and Back act the same: a notification is posted and the process is killed, so
		// super.onKeyDown returns normally only for Menu and other keys.
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			SetNotification setnotification = new SetNotification(this);
			setnotification.setNotificationDo();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (KeyEvent.KEYCODE_BACK == keyCode) { // 若点击返回键，则结束进程
			SetNotification setnotification = new SetNotification(this);
			setnotification.setNotificationDo();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (KeyEvent.KEYCODE_MENU == keyCode) {
			dialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming does the same as Back, while cancelling only dismisses the dialog and leaves the
	 * app running.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("最小化？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SetNotification setnotification = new SetNotification(
						CommunicationArea.this);
				setnotification.setNotificationDo();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
