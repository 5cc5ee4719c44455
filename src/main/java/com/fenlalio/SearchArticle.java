/*
 * Shows articles stored in the local SQLite database for the current user and searches them.
 * onCreate loads up to 100 rows, newest first, into data2, which backs one ArticleListAdapter. A
 * search tap reopens the database, refills the same data2 list with LIKE matches on title or
 * content, refreshes the adapter, and closes the database again. A row tap opens ArticleShow with
 * that row's Article_ID, except on the placeholder row shown when nothing matches.
 */
package com.fenlalio;

import Adapter.ArticleListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchArticle extends Activity {
	private Button mRegBack;
	private MyData mydata;
	private ListView leftListView;
	private ArrayAdapter<String> leftListAdapter;
	private ListView contentListView;
	private SQLiteDatabase db;
	private MyDatabaseHelper mydatabasehelper;
	private SimpleAdapter adapter2;
	/**
	 * Shared by the initial load and every search; adapter2 wraps this same list, so it is cleared
	 * and refilled in place rather than replaced.
	 */
	ArrayList<HashMap<String, Object>> data2;
	private EditText SearchWords;
	private ImageButton Search;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_article);
	 		try {
			mydatabasehelper = new MyDatabaseHelper(this,
					getResources().getString(R.string.db), null, 1);

			db = mydatabasehelper.getReadableDatabase();
		} catch (Exception e) {
		}

		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		mydata = ((MyData) getApplicationContext());
		contentListView = (ListView) findViewById(R.id.SearchList);
		Search = (ImageButton) this.findViewById(R.id.SearchButton);
		SearchWords =(EditText)this.findViewById(R.id.SearchWords);
		
		String[] from2 = { "Title", "Abstract", "PubTime" };
		int[] to2 = { R.id.TitleContent, R.id.content_brief, R.id.content_time };
		data2 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		// "limit 0,100" means offset 0 and at most 100 rows, ordered by PubTime with the newest
		// first.
		String sql2 = "select Article_ID,Title,Abstract,PubTime,Is_Readed from article where UserName=?"
				+ " order by PubTime DESC limit 0,100";
		Cursor position2 = db.rawQuery(sql2, new String[] { String.valueOf(mydata.getUserName()) });
		if (position2.getCount() != 0) {
			while (position2.moveToNext()) {
				map = new HashMap<String, Object>();
				// Columns are read by position in the select order: 0 Article_ID, 1 Title, 2
				// Abstract, 3 PubTime, 4 Is_Readed.
				map.put("Article_ID", position2.getString(0).toString());
				map.put("Title", position2.getString(1).toString());
				map.put("Abstract", position2.getString(2).toString());
				map.put("PubTime", position2.getString(3).toString());
				map.put("Is_Readed", position2.getString(4).toString());
				data2.add(map);
			}
		}
		position2.close();
		adapter2 = new ArticleListAdapter(SearchArticle.this, data2,
				R.layout.listitem, from2, to2);

		contentListView.setAdapter(adapter2);

		Search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 在标题或正文中模糊搜索关键字
				String sql = "select Title,Article_ID,Content,PubTime,Abstract,Is_Readed from article where " +
						" UserName=? and ( Title LIKE ? or Content LIKE ?) order by PubTime DESC";
				// The keyword is wrapped in % so it may appear anywhere; typing rain gives %rain%,
				// which matches "heavy rain today" in either Title or Content.
				String pattern = "%" + SearchWords.getText().toString() + "%";
				// Needed because dbClose at the end of each search closes the connection; the
				// first search still uses the one opened in onCreate.
				dbConnect();
				Cursor position = db.rawQuery(sql, new String[] {
						String.valueOf(mydata.getUserName()), pattern, pattern });
				data2.clear();

				
				if (position != null && position.getCount() >= 1) {
					data2.clear();
					position.moveToFirst();
					while (!position.isAfterLast()) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// This query orders its columns differently from the first one: 0 Title, 1
						// Article_ID, 2 Content (not read), 3 PubTime, 4 Abstract, 5 Is_Readed.
						map.put("Title", position.getString(0).toString());
						map.put("Article_ID", position.getString(1).toString());
						map.put("PubTime", position.getString(3).toString());
						map.put("Abstract", position.getString(4).toString());
						map.put("Is_Readed", position.getString(5).toString());
						data2.add(map);
						position.moveToNext();
					}
				} else {
					// With no match, one placeholder row is shown that has a message title,
					// Is_Readed "1" and no Article_ID; the item click handler recognises it by
					// that title.
					data2.clear();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Title", null);
					map.put("Title", "没有相关搜索结果".toString());
					map.put("PubTime", null);
					map.put("Is_Readed", "1");
					data2.add(map);
				}
				position.close();
				contentListView.setAdapter(adapter2);
				adapter2.notifyDataSetChanged();
				dbClose();
			}
		});
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Skips the placeholder row, since it has no Article_ID to open.
				if (!((String) ((Map) contentListView.getItemAtPosition(arg2))
						.get("Title")).equals("没有相关搜索结果")) {
					Intent intent = new Intent(SearchArticle.this,
							com.fenlalio.ArticleShow.class);
					// data2's index equals the list position because adapter2 displays data2
					// directly.
					intent.putExtra("Article_ID", (String) data2.get(arg2).get(
							"Article_ID"));
					SearchArticle.this.startActivity(intent);
				}
			}
		});

		mRegBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SearchArticle.this.finish();
			}
		});
	}

	/**
	 * Opens a new helper and readable database only when db is null or closed; otherwise the
	 * current connection is reused.
	 */
	private void dbConnect() {
		if (db == null || !db.isOpen()) {
			mydatabasehelper = new MyDatabaseHelper(this,
					getResources().getString(R.string.db), null, 1);
			db = mydatabasehelper.getReadableDatabase();
		}
	}

	private void dbClose() {
		if (db == null && !db.isOpen()) {
		} else {
			db.close();
			mydatabasehelper.close();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_search_article, menu);
		return true;
	}

}
