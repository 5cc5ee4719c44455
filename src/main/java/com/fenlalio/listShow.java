/*
 * Lists the titles of the articles stored locally for one circle and opens ArticleShow for the one
 * tapped. onCreate reads Qun_ID from the intent and queries the article table for that circle. It
 * copies each row into a map in data, then closes the cursor and database before binding data to a
 * SimpleAdapter. The click listener reads back the Article_ID kept in the same map; it is stored
 * but not displayed.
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

import java.util.ArrayList;
import java.util.HashMap;

public class listShow extends Activity {
	
	ListView contentListView;
	ArrayList<HashMap<String,Object>> data;
	String qunid;
	private SQLiteDatabase db;				//数据库
	private MyDatabaseHelper mydatabasehelper;			//创建数据库操作的--类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		 
		mydatabasehelper = new MyDatabaseHelper(this,this.getResources().getString(R.string.db), null, 1);//初始化数据库
		db = mydatabasehelper.getReadableDatabase();	//获得读权限
		qunid = getIntent().getExtras().getString("Qun_ID");	//获得圈子的ID
		
		contentListView = (ListView) findViewById(R.id.contentList);

		
		String[] from = new String[] {"Title"};
		int[] to = new int[] { R.id.TitleContent };

		data = new ArrayList<HashMap<String, Object>>();
		
		//查询本地数据库中该圈子的文章
		String sql = "select "+ "Article_ID,Title"
                +" from "+"article"+" where "+"Qun_ID"+" = ?";
		// Qun_ID is bound as a ? argument rather than concatenated into the SQL text.
		Cursor cursor = db.rawQuery(sql ,new String[] { qunid });   				//执行查询语句

		// The cursor starts before the first row, so the first moveToNext lands on row 0. Because
		// cursor != null always holds, the loop ends only through break. With two rows, two maps
		// are added, and the third moveToNext returns false.
		if (cursor.getCount() != 0) {
			do {	
				if (cursor.moveToNext() != false) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					//获得文章id号并记录--不显示的哦
					map.put("Article_ID", cursor.getString(0).toString());
					//获得文章标题
					map.put("Title", cursor.getString(1).toString());
					data.add(map);
				} else {
					break;
				}
			} while (cursor != null);
		}
		// Both can be closed here because the adapter and click listener use only the copies held
		// in data.
		cursor.close();
		db.close();
		
		//绑定listview到adapter
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.listitem, from, to);			//from指定显示的Title数据
		contentListView.setAdapter(adapter);
		
		//为ItemClicklistener绑定监听器
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(listShow.this,ArticleShow.class);
				// position matches data's index because the adapter was built over data in the
				// same order.
				String Article_ID = (String) data.get(position).get("Article_ID");
				intent.putExtra("Article_ID", Article_ID);
				listShow.this.startActivity(intent);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_article_show, menu);
		return true;
	}

}
