/*
 * Builds the directory path for saved files under CommonUtil's root path, ending in a slash only
 * when an SD card is present.
 */
package com.fenlalio.imageListview;

/**
 * 文件管理
 * 
 * 
 */
public class FileManager {

	/**
	 * 文件保存地址 优先保存在sd卡上，如果没有内存卡则保存在机身内存中
	 */
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "com.fenlalio/files/";
		} else {
			return CommonUtil.getRootFilePath() + "com.fenlalio/files";
		}
	}
}
