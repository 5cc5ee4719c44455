/*
 * Lists the groups the current user has articles in, taken from the local article table, and opens
 * ArticleList for a tapped group. onCreate queries once, copies each row into a map in data,
 * closes the database and then binds data to the list. The click listener later uses the tapped
 * position to look up the group id in that same data list.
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

public class MyQunList extends Activity {
    private SQLiteDatabase db;
    ArrayList<HashMap<String, Object>> data;
    private MyDatabaseHelper mydatabasehelper ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qun_list);
		ListView listview = (ListView)findViewById(R.id.myQunList);
		
		
		mydatabasehelper = new MyDatabaseHelper(this,getResources().getString(R.string.db),null,1);
		db = mydatabasehelper.getReadableDatabase();
		MyData mydata = (MyData)getApplicationContext();
		
		String[] from = { "Qun_Title"};
		int[] to={R.id.qun_Title};
		data = new ArrayList<HashMap<String,Object>>();

		// DISTINCT applies to the whole Qun_ID, Qun_Title pair, so a single group id stored under
		// two titles produces two rows.
		Cursor position =db.rawQuery("select  DISTINCT(Qun_ID),Qun_Title from article where UserName=?  ", new String[]{String.valueOf(mydata.getUserName())});

		// An empty result leaves data empty, and the list shows nothing.
		if(position.getCount()!=0){

			while(position.moveToNext()){
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("Qun_ID", position.getString(0).toString());
				map.put("Qun_Title", position.getString(1).toString());
				data.add(map);
			}	
		}
		position.close();
		db.close();
		mydatabasehelper.close();

		SimpleAdapter adapter = new SimpleAdapter(this,data,R.layout.qunlistitem,from,to);
		listview.setAdapter(adapter);
		
		String getarticle_url = getResources().getString(R.string.Server_Addr)+"GetArticle";
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(MyQunList.this,ArticleList.class);
				// The position indexes data directly, so data must stay in the same order it was
				// given to the adapter.
				intent.putExtra("Qun_ID", (String) data.get(position).get("Qun_ID"));
				startActivity(intent);

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_my_qun_list, menu);
		return true;
	}

}
