package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Profiles, password, the newest client version, feedback and log out. */
class Profile {

	static void register(Map<String, Server.Handler> h) {
		h.put("GetAllUserInfo", Profile::userInfo);
		h.put("Modify_Servlet", Profile::modify);
		h.put("ChangePassword", Profile::changePassword);
		h.put("Update", Profile::update);
		h.put("Suggest", Profile::suggest);
		h.put("EndSession", Profile::endSession);
	}

	/** action self: the session user; action friend: the user whose id is in sid */
	static Object userInfo(Map<String, String> form) {
		Server.User u;
		if ("self".equals(form.get("action"))) {
			u = Server.user(form);
			if (u == null) {
				return Server.statu(Server.NOT_LOGIN);
			}
		} else if ("friend".equals(form.get("action"))) {
			u = Server.users.get(Server.num(form.get("sid"), -1));
			if (u == null) {
				return Server.statu(Server.BAD_INPUT);
			}
		} else {
			return Server.statu(Server.BAD_INPUT);
		}
		Map<String, Object> reply = Server.obj("statu", Server.OK);
		for (String key : Server.INFO) {
			String v = u.info.get(key);
			reply.put(key, v == null ? "" : v);
		}
		return reply;
	}

	/** the session user's profile; the form names the mood sign Moodsign */
	static Object modify(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		for (String key : Server.INFO) {
			String v = form.get("MoodSign".equals(key) ? "Moodsign" : key);
			// the edit screen never loads Describes and leaves Sex empty until a radio is checked
			if (v == null || v.isEmpty() && ("Describes".equals(key) || "Sex".equals(key))) {
				continue;
			}
			u.info.put(key, v);
		}
		return Server.statu(Server.OK);
	}

	static Object changePassword(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		if (!u.password.equals(form.get("password"))) {
			return Server.statu(Server.WRONG_PASSWORD);
		}
		String newPassword = form.get("newpassword");
		if (newPassword == null || newPassword.isEmpty()) {
			return Server.statu(Server.BAD_INPUT);
		}
		u.password = newPassword;
		return Server.statu(Server.OK);
	}

	static Object update(Map<String, String> form) {
		if (Server.user(form) == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		return Server.obj("statu", Server.OK, "Version", Double.parseDouble(Server.version[0]),
				"SoftWareUrl", Server.version[1], "Describe", Server.version[2]);
	}

	/** feedback is kept in Server.records under "suggest" */
	static Object suggest(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		String title = form.get("Title");
		if (title == null || title.isEmpty()) {
			return Server.statu(Server.BAD_INPUT);
		}
		Map<String, String> r = new HashMap<String, String>();
		r.put("user_ID", String.valueOf(u.id));
		r.put("Title", title);
		r.put("Content", form.get("Content") == null ? "" : form.get("Content"));
		r.put("time", Server.now());
		List<Map<String, String>> list = Server.records.get("suggest");
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			Server.records.put("suggest", list);
		}
		list.add(r);
		return Server.statu(Server.OK);
	}

	static Object endSession(Map<String, String> form) {
		if (Server.sessions.remove(form.get("sid")) == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		return Server.statu(Server.OK);
	}
}
