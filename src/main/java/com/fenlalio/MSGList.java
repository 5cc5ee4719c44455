/*
 * Shows one row per sender from the local message_list table for the current user, newest first,
 * and opens MsgSend for a tapped sender. onCreate keeps only the first row read for each User_ID
 * and binds the rows to a SimpleAdapter that loads each sender's photo from external storage. Each
 * onStart starts GetAllMessageTask with the session id, the user name and the servlet URL, passing
 * whether any local rows were found. Back, Home and a confirmed Menu dialog post a notification
 * and kill the process.
 */
package com.fenlalio;

import Model.SetNotification;

import Task.GetAllMessageTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MSGList extends Activity {
	ListView listview;
	MyDatabaseHelper mydatabasehelper;
	SQLiteDatabase db;
	MyData mydata;
	private String photopath;
	ArrayList<HashMap<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photopath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + getResources().getString(R.string.PhotoPath);
		setContentView(R.layout.activity_msglist);
		listview = (ListView) findViewById(R.id.listViewMsg);
		mydata = (MyData) getApplicationContext();
		mydatabasehelper = new MyDatabaseHelper(this, getResources()
				.getString(R.string.db), null, 1);
		db = mydatabasehelper.getWritableDatabase();
		// Rows are those stored under this user name whose Friend_ID is the user's own uid; the
		// other party is taken from User_ID, column 4. Descending SendTime puts each party's
		// newest message first.
		String sql = "select TrueName,Content,SendTime,Friend_ID,User_ID from message_list where UserName=?"
				+ " and Friend_ID =?"
				+ " order by SendTime DESC";
		Cursor position = db.rawQuery(sql, new String[] {
				String.valueOf(mydata.getUserName()),
				String.valueOf(mydata.getUid()) });

		// alluser records the User_IDs already added. Because rows arrive newest first, the row
		// kept for each User_ID is its latest one: rows from user 5 at 10:02 and then 10:01 give
		// only the 10:02 row.
		ArrayList<String> alluser = new ArrayList<String>();
		list = new ArrayList<HashMap<String, Object>>();
		while (position.moveToNext()) {
			if (alluser.contains(position.getString(4))) {
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("img", R.drawable.img_12);
				map.put("Name", position.getString(0).toString());
				map.put("Content", position.getString(1).toString());
				map.put("SendTime", position.getString(2).toString());
				// The Friend_ID key holds the row's User_ID column, and it is the id handed to
				// MsgSend.
				map.put("Friend_ID", position.getString(4));
				// Each sender's photo file is named after its id plus .jpg inside the PhotoPath
				// folder.
				map.put("Photo", photopath + position.getString(4) + ".jpg");
				list.add(map);
				alluser.add(position.getString(4));
			}
		}
		position.close();

		// Photo is bound to an ImageView, so SimpleAdapter routes its value through setViewImage
		// below.
		String[] from = new String[] { "Name", "Content", "SendTime", "Photo" };

		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.msglistitem, from, new int[] { R.id.Name, R.id.Content,
						R.id.SendTime, R.id.msgphoto }) {
			// Treats the bound string as a file path: when the file exists it is decoded into a
			// bitmap, otherwise the default photo drawable is shown. Other view ids are left
			// unchanged.
			@Override
			public void setViewImage(ImageView v, String value) {
				switch (v.getId()) {
				case R.id.msgphoto:
					Bitmap bitmap;
					File file = new File(value);
					if (file.exists() || value == null) {
						bitmap = BitmapFactory.decodeFile(value);
						v.setImageBitmap(bitmap);
					} else {
						v.setImageResource(R.drawable.photo);
					}
					break;

				default:
					break;
				}
			}
		};

		listview.setAdapter(adapter);
		// The adapter uses the in-memory list, so the database and its helper can be closed once
		// the cursor has been read.
		db.close();
		mydatabasehelper.close();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MSGList.this, MsgSend.class);
				intent.putExtra("fid", list.get(arg2).get("Friend_ID")
						.toString());
				intent.putExtra("FriendName", list.get(arg2).get("Name")
						.toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible, so the server refresh repeats on each
		// return. list is set by onCreate, which always runs before onStart.
		String post_url = getResources().getString(R.string.Server_Addr)
				+ "Message_Servlet";
		// The boolean is true when local rows were already listed.
		GetAllMessageTask allmessagetask = new GetAllMessageTask(MSGList.this,
				list.size() > 0 ? true : false);
		allmessagetask.execute(mydata.getSid().toString(), mydata.getUserName()
				.toString(), post_url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// 这个是监听返回键状态

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击home键
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			// Home and Back both post a notification and then kill the process; only Menu opens
			// the dialog.
			SetNotification setnotification = new SetNotification(
					MSGList.this);
			setnotification.setNotificationDo();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (KeyEvent.KEYCODE_BACK == keyCode) { // 若点击返回键，则结束进程

			SetNotification setnotification = new SetNotification(
					MSGList.this);
			setnotification.setNotificationDo();

			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (KeyEvent.KEYCODE_MENU == keyCode) {
			dialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming minimizes by posting a notification and killing the process, while cancelling
	 * only dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("最小化？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SetNotification setnotification = new SetNotification(
						MSGList.this);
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
