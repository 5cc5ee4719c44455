package com.fenlalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Passes an Intent for WelcomeActivity to startService on every broadcast it receives.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

				Intent service = new Intent(context, WelcomeActivity.class);
				context.startService(service);
				Log.v("TAG", "开机自动服务自动启动.....");

			

		}
}
