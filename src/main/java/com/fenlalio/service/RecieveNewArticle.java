package com.fenlalio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlalio.MyData;
import com.fenlalio.R;

public class RecieveNewArticle extends BroadcastReceiver {

	static int x = 0 ;
	@Override
	public void onReceive(Context context, Intent intent) {
		String post_url = context.getApplicationContext().getResources().getString(R.string.Server_Addr)+"GetArticle" ;
		MyData mydata =(MyData) context.getApplicationContext() ;
	}
}
