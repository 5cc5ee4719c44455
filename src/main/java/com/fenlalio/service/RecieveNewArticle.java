/*
 * Reacts to any broadcast it is registered for by starting a GetNewArticleTask. The task gets the
 * session id, the user name and the server's GetArticle URL.
 */
package com.fenlalio.service;

import Task.GetNewArticleTask;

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
		// The cast requires the app's Application class to be MyData.
		MyData mydata =(MyData) context.getApplicationContext() ;
		//和RecieveNews的定时任务一样获取新文章
		GetNewArticleTask getnewarticle=new GetNewArticleTask(mydata);
		getnewarticle.execute(mydata.getSid().toString(),mydata.getUserName().toString(),post_url);
	}
}
