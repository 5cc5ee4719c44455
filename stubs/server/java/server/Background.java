package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The push binding a client sends once its push service is bound. */
class Background {

	static void register(Map<String, Server.Handler> h) {
		h.put("SendPushUserInfo", Background::pushUserInfo);
	}

	/**
	 * stores the push ids (PushUser_ID, Channel_ID) for the session user in records "push",
	 * replacing the user's earlier binding
	 */
	static Object pushUserInfo(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		String pushUser = form.get("PushUser_ID"), channel = form.get("Channel_ID");
		if (pushUser == null || pushUser.isEmpty() || channel == null || channel.isEmpty()) {
			return Server.statu(Server.BAD_INPUT);
		}
		List<Map<String, String>> push = Server.records.get("push");
		if (push == null) {
			push = new ArrayList<Map<String, String>>();
			Server.records.put("push", push);
		}
		String user = Integer.toString(u.id);
		for (Iterator<Map<String, String>> it = push.iterator(); it.hasNext();) {
			if (user.equals(it.next().get("user_ID"))) {
				it.remove();
			}
		}
		Map<String, String> binding = new LinkedHashMap<String, String>();
		binding.put("user_ID", user);
		binding.put("PushUser_ID", pushUser);
		binding.put("Channel_ID", channel);
		push.add(binding);
		return Server.statu(Server.OK);
	}
}
