package com.fenlalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the launcher, WelcomeActivity, in a new task on every broadcast it receives.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

				Intent service = new Intent(context, WelcomeActivity.class);
				service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(service);
				Log.v("TAG", "开机自动服务自动启动.....");

			

		}
}
