/*
 * Static helpers that detect other services running in the current process and hex-encode bytes or
 * their MD5 digest.
 */
package com.baidu.android.common.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class Util {
	private Util() {
	}

	public static boolean hasOtherServiceRuninMyPid(Context context,
			String clsName) {
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are inspected, so a match beyond that is missed.
		List<RunningServiceInfo> services = am.getRunningServices(100);
		for (RunningServiceInfo s : services) {
			// Returns true as soon as any service in this process has a class name other than
			// clsName, so the named service itself never counts.
			if (s.pid == android.os.Process.myPid()
					&& !TextUtils.equals(s.service.getClassName(), clsName))
				return true;
		}
		return false;
	}

	public static String toHexString(byte[] b, String seperator,
			boolean isUpperCase) {
		StringBuilder sb = new StringBuilder();
		for (byte byt : b) {
			// Masking with 0xFF maps a signed byte to 0..255, e.g. -1 becomes "ff" rather than
			// "ffffffff"; single digits get a leading zero, so each byte yields two characters.
			String hex = Integer.toHexString(byt & 0xFF);
			if (isUpperCase)
				hex = hex.toUpperCase();
			if (hex.length() == 1)
				sb.append("0");
			// The separator follows every byte, including the last: bytes {1, -85} with ":" give
			// "01:ab:".
			sb.append(hex).append(seperator);
		}
		return sb.toString();
	}

	public static String toMd5(byte[] byteArray, boolean isUpperCase) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(byteArray);
			byte[] digest = messageDigest.digest();
			// With an empty separator the 16 digest bytes become 32 hex characters.
			return toHexString(digest, "", isUpperCase);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
