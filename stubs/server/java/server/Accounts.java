package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Log in, register, the column tree below a father, and the columns a user belongs to. */
class Accounts {

	static void register(Map<String, Server.Handler> h) {
		h.put("Login_Servlet", Accounts::login);
		h.put("register_servlet", Accounts::registerUser);
		h.put("GetSonQun", Accounts::sonQun);
		h.put("GetMyBelongsQun", Accounts::belongsQun);
	}

	static Object login(Map<String, String> form) {
		for (Server.User u : Server.users.values()) {
			if (u.username.equals(form.get("username")) && u.password.equals(form.get("password"))) {
				return Server.obj("statu", Server.OK, "sid", Server.newSession(u), "uid", u.id, "qun_ID", u.school);
			}
		}
		return Server.statu(Server.WRONG_PASSWORD);
	}

	static Object registerUser(Map<String, String> form) {
		String name = form.get("username"), password = form.get("password");
		Server.Qun school = Server.quns.get(Server.num(form.get("register_department"), -1));
		if (name == null || !name.matches("[A-Za-z0-9]+") || password == null || password.isEmpty()
				|| school == null || school.father != 0) {
			return Server.statu(Server.BAD_INPUT);
		}
		int id = 1;
		for (Server.User u : Server.users.values()) {
			if (u.username.equals(name)) {
				return Server.statu(Server.USER_EXIST);
			}
			id = Math.max(id, u.id + 1);
		}
		Server.User u = new Server.User();
		u.id = id;
		u.username = name;
		u.password = password;
		u.school = school.id;
		for (String key : Server.INFO) {
			u.info.put(key, "");
		}
		u.info.put("TrueName", form.get("true_name"));
		Server.users.put(id, u);
		return Server.statu(Server.OK);
	}

	/** the columns or groups whose father is fatherid; no session needed */
	static Object sonQun(Map<String, String> form) {
		int father = Server.num(form.get("fatherid"), -1);
		List<Object> list = new ArrayList<Object>();
		for (Server.Qun q : Server.quns.values()) {
			if (q.father == father) {
				list.add(Server.qun(q));
			}
		}
		return Server.obj("statu", Server.OK, "qun", list);
	}

	/** the user's subscribed columns, with the level-1 column above each level-2 one */
	static Object belongsQun(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		Set<Integer> ids = new TreeSet<Integer>();
		for (int id : Server.member(Server.subs, u.id)) {
			Server.Qun q = Server.quns.get(id);
			if (q == null || q.father == 100001) {
				continue;
			}
			ids.add(id);
			Server.Qun father = Server.quns.get(q.father);
			if (father != null && father.father != 0) {
				ids.add(father.id);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (int id : ids) {
			list.add(Server.qun(Server.quns.get(id)));
		}
		return Server.obj("statu", Server.OK, "qun", list);
	}
}
