/*
 * Runs two timers once the service receives its first start command. One fetches new articles
 * through GetNewArticleTask with the app's session id and user name, first after 5 minutes and
 * then every 20. The other checks every 10 minutes, starting after 20 seconds, whether push is on,
 * and restarts it for a logged-in user. The start flag stops repeat start commands from adding
 * more timers, and onDestroy cancels both.
 */
package com.fenlalio;

import Task.GetNewArticleTask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.pushservice.PushManager;

import java.util.Timer;
import java.util.TimerTask;

import pushmessage.Utils;

//定时获取新文章，推送未开启时重新启动百度推送
public class RecieveNews extends Service
{
	 boolean start;
    Timer timer, timer2;
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		this.start=true;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The timers are set once per service; later start commands leave them running.
		if (!start)
			return START_STICKY;
		start = false;
		timer2 = new Timer();
		timer2.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run()
			{
				final String post_url = getApplicationContext().getResources().getString(R.string.Server_Addr)
				+ "GetArticle";
				MyData mydata=(MyData)getApplicationContext();
				GetNewArticleTask getnewarticle=new GetNewArticleTask(getApplicationContext());
				// Session id and user name are read at each tick, so each request uses whatever
				// MyData holds at that moment.
				getnewarticle.execute(mydata.getSid().toString(),mydata.getUserName().toString(),post_url);
			}
		},5*60*1000,20*60*1000);
		timer = new Timer();
		final MyData mydata=(MyData)getApplicationContext();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run()
			{

				boolean b=PushManager.isPushEnabled(getApplicationContext());
				if(!b&&mydata.isLoginstatu())
				{
					try
					{
						PushManager.startWork(getApplicationContext(),
								0,
								Utils.getMetaValue(getApplicationContext(), "api_key"));

						 Notification notification = new Notification();
						 NotificationManager nm=(NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
						 nm.notify(1, notification);
					} catch (Exception e)
					{

					}
				}
			}
		},20*1000,10*60*1000);
		return START_STICKY;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		timer.cancel();
		timer2.cancel();
	}

}
