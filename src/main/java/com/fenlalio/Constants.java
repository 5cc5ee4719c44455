/*
 * Shared constants: database file name, broadcast action strings, preference keys, the message
 * key, the server host and port, a failure code and a status-bar notification id.
 */
package com.fenlalio;

public class Constants {
	public static final String DBNAME = "qq.db";// 数据库名称
	public static final String ACTION = "com.way.message";// 接收到消息的action
	public static final String BACKKEY_ACTION = "com.way.backKey";
	public static final String SAVE_USER = "saveUser";// sp保存用户
	public static final String IP_PORT = "ipPort";// sp保存ip
	public static final String MSGKEY = "message";// 信息的key
	public static final String SERVER_IP = "192.168.1.110";
	public static final int SERVER_PORT = 8080;
	public static final int REGISTER_FAIL = 0;
	public static final int NOTIFY_ID = 2321;// 状态栏id

}
