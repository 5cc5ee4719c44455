/*
 * Deletes old, uncollected articles from the local database once, two seconds after the service is
 * created. The user's retention choice is read from the "userInfo" preferences. It is turned into
 * a number of days, then into a "yyyy-MM-dd HH:mm" cutoff that the delete statement compares
 * against PubTime.
 */
package com.fenlalio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;

import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CleanDataService extends Service {
	private MyDatabaseHelper mydatabasehelper ;
	private SQLiteDatabase db ;
	SharedPreferences sp ;
	int cleanDay ;
	/**
	 * Maps the stored cleanDayNum setting to a number of days, so the setting must be an index
	 * from 0 to 8; index 0 means no cleaning.
	 */
	int[] day = {10000,1,2,3,5,7,10,15,30} ;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		/*清除设置日期前未收藏文章，获取用户设置的缓存时间*/
		sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Defaults to index 5, which is 7 days in day.
		cleanDay = sp.getInt("cleanDayNum", 5) ;
		mydatabasehelper = new MyDatabaseHelper(this, getResources().getString(R.string.db), null, 1);	
		db = mydatabasehelper.getReadableDatabase() ;
		Handler handler = new Handler() ;
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter   = new SimpleDateFormat   ("yyyy-MM-dd HH:mm");  
				// Example: cleanDay 3 gives day[3] = 3, so the cutoff is now minus 3 × 86,400,000
				// ms. Rows whose PubTime text sorts before that formatted string and whose
				// Is_Collection is 0 are deleted.
				Date curDate   =   new   Date(System.currentTimeMillis() - 86400000L*day[cleanDay]);
				String Date_Str = formatter.format(curDate) ;
				String sql = "delete from article where PubTime < '"+Date_Str+"' and Is_Collection = 0" ;	
				if(db!=null&&db.isOpen()){
					db.execSQL(sql);
				}
			}		
		};
		// Setting 0 skips scheduling, so nothing is deleted.
		if(cleanDay!=0){
			handler.postDelayed(runner, 2000L); //延时时间
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mydatabasehelper.close();
	}

}
