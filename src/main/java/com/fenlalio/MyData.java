package com.fenlalio;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Process-wide state reached through getApplicationContext. Values written to the "userInfo"
 * preferences survive restarts. The plain flags below live only in memory and reset when the
 * process starts again.
 */
public class MyData extends Application {
	private String uid;
	private String username;
	private String sid = "";
	private String schoolNo;
	private boolean loginstatu = false;
	private boolean refreshMainData = true;
	private boolean refreshDbData = false;
	private boolean isshaked = false;
	private boolean isUnReadedArticleNull = false;
	private boolean isLoadedArticle = false;
	private boolean isInMainPage = true;
	private boolean isInArticleShowPage = false;
	private boolean isInSettingPage = false;
	private boolean isSubAction = false;
	private   boolean isPush =true ;
	
	/**
	 * Stays null until onCreate below, so no getter that reads preferences may run before the
	 * application is created.
	 */
	SharedPreferences sp;
	
	/**
	 * Reads only the stored preference, which defaults to true.
	 */
	public boolean isPush(){
		return sp.getBoolean("isPush", true);
	}
	public void setPush(boolean isPush) {
		sp.edit().putBoolean("isPush",isPush).commit();
		this.isPush = isPush;
	}
	/**
	 * Reads storage only and returns an empty string if the value was never set.
	 */
	public String getSchoolNo() {
		return sp.getString("schoolNo", "");
	}
	public void setSchoolNo(String schoolNo) {


		
		sp.edit().putString("schoolNo", schoolNo).commit();
		this.schoolNo = schoolNo;
	}


	private boolean firstuse = true;

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
	}

	/**
	 * @return the loginstatu
	 */
	public boolean isLoginstatu() {
		// An in-memory true wins. Otherwise the stored flag decides, so setting false still
		// consults storage.
		return loginstatu ? loginstatu : sp.getBoolean("loginstatu", false);
	}

	/**
	 * @param loginstatu
	 *            the loginstatu to set
	 */
	public void setLoginstatu(boolean loginstatu) {
		this.loginstatu = loginstatu;
		// commit() writes synchronously on the calling thread.
		sp.edit().putBoolean("loginstatu", loginstatu).commit();
	}

	/**
	 * @return the username
	 */
	public String getUserName() {
		// The in-memory name, once set, takes precedence over the stored one.
		return username != null ? username : sp.getString("USER_NAME", "");
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUserName(String username) {
		this.username = username;
		String un = sp.getString("USER_NAME", "");
		if (!un.equals(username)) {
			sp.edit().putString("USER_NAME", username).commit();
		}
	}

	/**
	 * Kept in memory only, and starts as true on every process start.
	 */
	public void setUseStatu(boolean statu) {
		this.firstuse = statu;
	}

	public boolean getUseStatu() {
		return firstuse;
	}

	/**
	 * @param sid
	 *            the sid to set
	 */
	public void setSid(String sid) {
		this.sid = sid;
		sp.edit().putString("sid", sid).commit();
	}

	/**
	 * @return the sid
	 */
	public String getSid() {
		// Reads storage only and ignores the field. Returns an empty string when no session was
		// saved.
		return sp.getString("sid", "");
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		// The in-memory id comes first, then the stored id, then an empty string.
		return uid != null ? uid : sp.getString("uid", "");
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
		sp.edit().putString("uid", uid).commit();
	}

	/**
	 * @return the refreshMainData
	 */
	public boolean isRefreshMainData() {
		// This flag and the ones below are never persisted.
		return refreshMainData;
	}

	/**
	 * @param refreshMainData
	 *            the refreshMainData to set
	 */
	public void setRefreshMainData(boolean refreshMainData) {
		this.refreshMainData = refreshMainData;
	}

	/**
	 * @return the refreshDbData
	 */
	public boolean isRefreshDbData() {
		return refreshDbData;
	}

	/**
	 * @param refreshDbData
	 *            the refreshDbData to set
	 */
	public void setRefreshDbData(boolean refreshDbData) {
		this.refreshDbData = refreshDbData;
	}

	/**
	 * @return the isshaked
	 */
	public boolean isIsshaked() {
		return isshaked;
	}

	/**
	 * @param isshaked
	 *            the isshaked to set
	 */
	public void setIsshaked(boolean isshaked) {
		this.isshaked = isshaked;
	}

	/**
	 * @return the isUnReadedArticleNull
	 */
	public boolean isUnReadedArticleNull() {
		return isUnReadedArticleNull;
	}

	/**
	 * @param isUnReadedArticleNull
	 *            the isUnReadedArticleNull to set
	 */
	public void setUnReadedArticleNull(boolean isUnReadedArticleNull) {
		this.isUnReadedArticleNull = isUnReadedArticleNull;
	}

	/**
	 * @return the isLoadedArticle
	 */
	public boolean isLoadedArticle() {
		return isLoadedArticle;
	}

	/**
	 * @param isLoadedArticle
	 *            the isLoadedArticle to set
	 */
	public void setLoadedArticle(boolean isLoadedArticle) {
		this.isLoadedArticle = isLoadedArticle;
	}

	/**
	 * @return the isInMainPage
	 */
	public boolean isInMainPage() {
		return isInMainPage;
	}

	/**
	 * @param isInMainPage
	 *            the isInMainPage to set
	 */
	public void setInMainPage(boolean isInMainPage) {
		this.isInMainPage = isInMainPage;
	}

	/**
	 * @return the isInArticleShowPage
	 */
	public boolean isInArticleShowPage() {
		return isInArticleShowPage;
	}

	/**
	 * @param isInArticleShowPage
	 *            the isInArticleShowPage to set
	 */
	public void setInArticleShowPage(boolean isInArticleShowPage) {
		this.isInArticleShowPage = isInArticleShowPage;
	}

	/**
	 * @return the isInSettingPage
	 */
	public boolean isInSettingPage() {
		return isInSettingPage;
	}

	/**
	 * @param isInSettingPage
	 *            the isInSettingPage to set
	 */
	public void setInSettingPage(boolean isInSettingPage) {
		this.isInSettingPage = isInSettingPage;
	}

	/**
	 * @return the isSubAction
	 */
	public boolean isSubAction() {
		return isSubAction;
	}

	/**
	 * @param isSubAction
	 *            the isSubAction to set
	 */
	public void setSubAction(boolean isSubAction) {
		this.isSubAction = isSubAction;
	}

}
