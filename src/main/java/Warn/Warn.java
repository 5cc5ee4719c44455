/*
 * Turns the integer "statu" field of a server JSON reply into a user-facing Chinese message and a
 * login flag. Each getter re-reads the code from the JSON. If the reply has no "statu", it falls
 * back to the last value read, which starts at 0.
 */
package Warn;

import Config.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class Warn {
	private JSONObject jo = null;
	private int statu = 0;

	public Warn(JSONObject jo) {
		this.jo = jo;
	}

	public String showWarn() {
		String warninfo = "";

		switch (getStatu()) {
		case Config.Success:
			warninfo = "成功~";
			break;
		case Config.error:
			warninfo = "系统错误~";
			break;
		case Config.DBError:
			warninfo = "服务器错误(001)~";
			break;
		case Config.QunExist:
			warninfo = "群已经存在~";
			break;
		case Config.UserExist:
			warninfo = "用户已经存在，或者用户名和密码不匹配~";
			break;
		case Config.NotLogin:
			warninfo = "未登录~ ";
			break;
		case Config.InfoError:
			warninfo = "填写的信息有误,用户名只能是字母和数字哦~";
			break;
		case Config.Failed:
			warninfo = "服务器错误(002)~";
			break;
		case Config.PasswordWrong:
			warninfo = "用户名或者密码错误~";
			break;
		case Config.ServerError:
			warninfo = "连接超时";
			break;
		case Config.NeedCheck:
			warninfo = "操作成功，请等待管理员审核通过";
			break;
		// Any code not listed here gets the credentials hint, including the 0 fallback when no
		// listed constant equals 0.
		default:
			warninfo = "请检查用户名或者密码是否输入正确";
			break;
		}
		return warninfo;
	}

	public boolean getLoginStatu() {
		// Only NotLogin counts as logged out; every other code returns true, error codes included.
		if (getStatu() == Config.NotLogin) {
			return false;
		} else {
			return true;
		}
	}

	public int getStatu() {
		try {
			statu = jo.getInt("statu");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statu;

	}
}
