package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Private messages and the members of a communication group. */
class Messages {

	static void register(Map<String, Server.Handler> h) {
		h.put("Message_Servlet", Messages::message);
		h.put("GetQunUser", Messages::qunUser);
	}

	/** action 1: the messages sent or received newer than newestid; action 4: send content to fid */
	static Object message(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		String action = form.get("action");
		if ("1".equals(action)) {
			int newest = Server.num(form.get("newestid"), 0);
			List<Server.Message> mine = new ArrayList<Server.Message>();
			for (Server.Message m : Server.messages) {
				if (m.id > newest && (m.from == u.id || m.to == u.id)) {
					mine.add(m);
				}
			}
			mine.sort((a, b) -> a.id - b.id);
			List<Object> list = new ArrayList<Object>();
			for (Server.Message m : mine) {
				Server.User from = Server.users.get(m.from);
				list.add(Server.obj("message_ID", m.id, "user_ID", m.from, "friend_ID", m.to,
						"content", m.content, "is_Readed", m.readed, "sendTime", m.sendTime,
						"nickName", from == null ? "" : from.info.get("NickName"),
						"trueName", from == null ? "" : from.info.get("TrueName")));
			}
			return Server.obj("statu", Server.OK, "message", list);
		}
		if ("4".equals(action)) {
			Server.User to = Server.users.get(Server.num(form.get("fid"), -1));
			String content = form.get("content");
			if (to == null || content == null || content.isEmpty()) {
				return Server.statu(Server.BAD_INPUT);
			}
			Server.Message m = new Server.Message();
			for (Server.Message old : Server.messages) {
				m.id = Math.max(m.id, old.id);
			}
			m.id++;
			m.from = u.id;
			m.to = to.id;
			m.readed = 0;
			m.sendTime = Server.now();
			m.content = content;
			Server.messages.add(m);
			return Server.statu(Server.OK);
		}
		return Server.statu(Server.BAD_INPUT);
	}

	/** the members of group qunid with their profiles; photo is the name under photo/ */
	static Object qunUser(Map<String, String> form) {
		if (Server.user(form) == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		int qun = Server.num(form.get("qunid"), -1);
		List<Object> list = new ArrayList<Object>();
		for (Server.User m : Server.users.values()) {
			if (!Server.member(Server.subs, m.id).contains(qun)) {
				continue;
			}
			Map<String, String> i = m.info;
			list.add(Server.obj("user_ID", m.id,
					"is_Admin", Server.member(Server.admins, m.id).contains(qun) ? 1 : 0,
					"trueName", i.get("TrueName"), "photo", i.get("Photo"), "moodSign", i.get("MoodSign"),
					"nickName", i.get("NickName"), "major", i.get("Major"), "email", i.get("Email"),
					"tel", i.get("Tel"), "hometown", i.get("Hometown"), "describes", i.get("Describes"),
					"QQ", i.get("QQ"), "shortTel", i.get("ShortTel"), "dormitory", i.get("Dormitory"),
					"birthDate", i.get("BirthDate"), "sex", i.get("Sex"), "userZan", m.zan));
		}
		return Server.obj("statu", Server.OK, "qunusers", list);
	}
}
