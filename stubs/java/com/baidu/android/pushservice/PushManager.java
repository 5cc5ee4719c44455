package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the push vendor's SDK (served by no registry), with only the calls the app makes.
 * startWork binds at once on this device and answers with the bind result broadcast that
 * pushmessage.PushMessageReceiver reads; stopWork unbinds; isPushEnabled tells which.
 * No message is ever pushed from outside.
 */
public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	private static boolean working = false;
	private static String userId;
	private static String channelId;

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		if (apiKey == null || apiKey.length() == 0) {
			return;
		}
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
			channelId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()));
		}
		working = true;
		String content = "{\"request_id\":\"" + UUID.randomUUID() + "\",\"response_params\":{"
				+ "\"appid\":\"" + apiKey + "\",\"user_id\":\"" + userId + "\",\"channel_id\":\""
				+ channelId + "\"}}";
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}

	public static synchronized void stopWork(Context context) {
		working = false;
	}

	public static synchronized boolean isPushEnabled(Context context) {
		return working;
	}
}
