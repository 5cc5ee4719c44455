/*
 * Static helpers that choose where app files go, depending on whether external storage is mounted.
 */
package com.fenlalio.imageListview;

import android.os.Environment;

public class CommonUtil {

	/**
	 * 是否有可写的sd卡
	 */
	public static boolean hasSDCard() {
		// MEDIA_MOUNTED means read-write; a read-only card reports a different state and counts as
		// no card.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 根目录，以"/"结尾：有sd卡时为sd卡根目录，否则为机身内存的数据目录
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			// The fallback path is built from the system data directory and also ends in "/".
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
}
