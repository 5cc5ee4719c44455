/*
 * Central constants: integer status codes that the tasks compare with the "statu" field of server
 * JSON replies (ExitTask and GetAllMessageTask test Config.Success), a character-encoding name,
 * and two shared list objects.
 */
package Config;

import java.util.ArrayList;
import java.util.HashMap;

//常数类
public class Config {
	// 操作失败
		public static final int Failed=444;		
		//操作成功
		public static final int Success=111;	
		
		//信息不存在
		public static final int InfoError=-999;	
		public static final int  NUllResult=1002;

		
		//尚未登录
		public static final int NotLogin=555;
		//小组已经存在
		public static final int QunExist=666;
		//用户已存在
		public static final int UserExist=777;
		//错误信息
		public static final int error=999;
		//数据库处理错误
		public static final int DBError=888;
		
		//密码错误
		public static final int PasswordWrong=1001;
		
		//服务器太忙请稍后
		public static final int ServerError=100002;
		
		public static final int  QunId=100001;  //小组ID
		
		public static final int  NeedCheck=1003;  //需要验证
		
		
		//设置字符串编码
		public static final  String Encode="UTF-8";
		
		 /**
		  * Only the references are final; the lists' contents stay mutable, are shared by the
		  * whole process and are not synchronized here.
		  */
		 public static final ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
		 public static final ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();
		 
	
}
