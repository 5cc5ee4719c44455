/*
 * Defines the local SQLite schema as six table-creation statements held in strings, which onCreate
 * runs in turn when the database file is first created. Callers here open it with version 1 and
 * the name from the db string resource. SQLiteOpenHelper calls onCreate only when the file does
 * not yet exist, so edits to these strings reach existing installs only through onUpgrade, which
 * does nothing.
 */
package com.fenlalio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    private  String create_table_news_list = "create table  news_list("+
			"ID integer primary key," +
			"UserName varchar(255), " +
			"Title varchar(255) ," +
			"UpdateTime varchar(255)," +
			"ClickNum integer ," +
			"GoodNum integer ," +
			"Content TEXT )";
	/**
	 * Has no primary key or unique column, so the same Message_ID can be stored more than once.
	 * MsgSend reads this table by User_ID and Friend_ID, ordered by SendTime.
	 */
	private String create_table_message_list ="create table message_list("+
			"UserName varchar(255)," +
			"Message_ID integer ," +
			"User_ID varchar(255)," +
			"Friend_ID varchar(255)," +
			"Content TEXT ," +
			"Is_Readed integer," +
            "SendTime datetime," +
			"NickName varchar(255) ," +
			"TrueName varchar(255)," +
			"Belongs int(11) )";
	
	/**
	 * Is_Readed and Is_Collection start at 0 when an insert omits them. MyQunList reads Qun_ID and
	 * Qun_Title from this table.
	 */
	private String create_table_article_list = "create table article ("+
			"UserName varchar(255)," +
			"Article_ID Integer  ," +
			"Title varchar(255) ," +
			"PubTime datetime ," +
			"Abstract varchar(255) ," +
			"Content text," +
			"Author varchar(255) ," +
			"ComeFrom varchar(255)," +
			"Qun_ID int(11)," +
			"Qun_Title varchar(255)," +
			"Sort_ID integer," +
			"Sort_Title varchar(255)," +
			"Is_Readed integer DEFAULT 0," +
			"Is_Collection integer DEFAULT 0)";

	
	private String create_table_qun_list = "create table qun("+
			"UserName varchar(255)," +
			"Qun_ID varchar(255) ," +
			"Title varchar(255) ," +
			"Qun_Gonggao varchar(255) ," +
			"Qun_Logo varchar(255) ," +
			"Father_ID Integer," +
			"CreateDate datetimem," +
			"Type varchar(255))";

	private String create_table_qun_user ="create table qun_user ("+
			"UserName varchar(255),"+
			"User_ID varchar(255) ," +
			"Qun_ID varchar(255) ," +
			"Is_Admin integer )";

	private String create_table_user ="create table users ("+
			"UserName varchar(255), "+
			"User_ID varchar(255),"+
			"NickName varchar(255),"+
			"Major varchar(255),"+
			"Email varchar(255),"+
			"Tel varchar(255),"+
			"Photo varchar(255),"+
			"Hometown varchar(255),"+
			"Describes varchar(255),"+
			"QQ varchar(255),"+
			"UserZan Integer," +
			"ShortTel varchar(255),"+
			"Dormitory varchar(255),"+
			"TrueName varchar(255),"+
			"MoodSign varchar(255),"+
			"BirthDate varchar(255),"+
			"Sex varchar(255) )";

	//创建数据库
	public MyDatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建数据库所有表
		db.execSQL(create_table_news_list);
		// The statements run in sequence on the same database, and a failing statement throws
		// before the later tables are created.
		db.execSQL(create_table_message_list);
		db.execSQL(create_table_article_list);
		db.execSQL(create_table_qun_list);
		db.execSQL(create_table_qun_user);
		db.execSQL(create_table_user);
		 
	}

	/**
	 * Empty, so opening with a higher version stores the new version number and leaves every table
	 * as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
