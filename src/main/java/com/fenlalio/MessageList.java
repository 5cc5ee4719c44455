/*
 * Lists every row of the local message_list table, newest first, and opens ViewUserInfo for the
 * sender of a tapped row. Rows are copied into maps once in onCreate and bound to the messagelist
 * row layout through a SimpleAdapter.
 */
package com.fenlalio;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		
		final MyDatabaseHelper mydatabasehelper = new MyDatabaseHelper(this,
				getResources().getString(R.string.db), null, 1);
		SQLiteDatabase db = mydatabasehelper.getWritableDatabase();
		// There is no WHERE clause, so every stored message is listed regardless of UserName,
		// including several from one sender.
		String sql = "select TrueName,Content,SendTime,User_ID from message_list order by SendTime DESC";
		Cursor position = db.rawQuery(sql, null);
		
		
		ListView listview = (ListView) findViewById(R.id.listView1);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		while (position.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", R.drawable.img_12);
			map.put("TrueName", position.getString(0).toString());
			map.put("Content", position.getString(1).toString());
			map.put("SendTime", position.getString(2).toString());
			// Friend_ID here holds the User_ID column, and the click handler passes it as fid.
			map.put("Friend_ID", position.getString(3));
			list.add(map);
		}
		position.close();
		// The rows are already copied into list, so the helper can be closed before the adapter is
		// built.
		mydatabasehelper.close();
		// 创建一个简单的适配器
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, list,
				R.layout.messagelist, new String[] { "img", "TrueName",
						"Content", "SendTime" }, new int[] { R.id.img,
						R.id.TrueName, R.id.Content, R.id.SendTime });

		listview.setAdapter(listItemAdapter);
		// A tap on a row opens the sender's profile.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Marks the tapped row in black before opening the profile.
				arg1.setBackgroundColor(getResources().getColor(R.color.black));
				// The tapped message's content is also shown as a short toast.
				Toast.makeText(getApplicationContext(), list.get(arg2).get("Content").toString(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(MessageList.this,
						ViewUserInfo.class);
				// arg2 is the row position, which equals the list index since no header views are
				// added.
				intent.putExtra("fid", list.get(arg2).get("Friend_ID")
						.toString());
				startActivity(intent);
			}
			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_message_list, menu);
		return true;
	}
}
