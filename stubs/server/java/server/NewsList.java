package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The article lists: new ones, a column's newest, older ones by id or by time. */
class NewsList {

	static void register(Map<String, Server.Handler> h) {
		h.put("GetArticle", NewsList::newArticles);
		h.put("GetRefreshArticle", NewsList::refreshArticles);
		h.put("GetQunArticle", NewsList::moreArticles);
	}

	/** the articles of the user's columns, by id ascending */
	static List<Server.Article> subscribed(Server.User u) {
		Set<Integer> mine = Server.member(Server.subs, u.id);
		List<Server.Article> list = new ArrayList<Server.Article>();
		for (Server.Article a : Server.articles.values()) {
			if (mine.contains(a.qun)) {
				list.add(a);
			}
		}
		Collections.sort(list, (x, y) -> x.id - y.id);
		return list;
	}

	static Map<String, Object> reply(List<Server.Article> list) {
		List<Object> out = new ArrayList<Object>();
		for (Server.Article a : list) {
			out.add(Server.article(a));
		}
		return Server.obj("statu", Server.OK, "allarticle", out);
	}

	/** articles of the user's columns newer than newestid, oldest first */
	static Object newArticles(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		int newest = Server.num(form.get("newestid"), 0);
		List<Server.Article> list = new ArrayList<Server.Article>();
		for (Server.Article a : subscribed(u)) {
			if (a.id > newest) {
				list.add(a);
			}
		}
		return reply(list);
	}

	/**
	 * With qunid: that column's articles newer than newestid that the client does not hold
	 * (ojList), newest first; the newest ten when it holds none. Without qunid: the user's
	 * articles older than oldestid, newest first, twenty at most.
	 */
	static Object refreshArticles(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		List<Server.Article> list = new ArrayList<Server.Article>();
		String qunid = form.get("qunid");
		if (qunid == null) {
			int oldest = Server.num(form.get("oldestid"), 0);
			for (Server.Article a : subscribed(u)) {
				if (a.id < oldest) {
					list.add(0, a);
				}
			}
			return reply(list.subList(0, Math.min(20, list.size())));
		}
		int qun = Server.num(qunid, -1), newest = Server.num(form.get("newestid"), 0);
		String ojList = form.get("ojList") == null ? "" : form.get("ojList");
		boolean holdsNone = "0000".equals(ojList) || newest == 0;
		List<String> held = Arrays.asList(ojList.split(","));
		for (Server.Article a : Server.articles.values()) {
			if (a.qun == qun && (holdsNone || a.id > newest) && !held.contains(Integer.toString(a.id))) {
				list.add(a);
			}
		}
		Collections.sort(list, (x, y) -> y.id - x.id);
		return reply(holdsNone ? list.subList(0, Math.min(10, list.size())) : list);
	}

	/** up to number articles of Qun_id published before MaxTime (now when it is not a time), newest first */
	static Object moreArticles(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		int qun = Server.num(form.get("Qun_id"), -1), number = Server.num(form.get("number"), 20);
		String max = form.get("MaxTime");
		if (max == null || !max.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*")) {
			max = Server.now();
		}
		List<Server.Article> list = new ArrayList<Server.Article>();
		for (Server.Article a : Server.articles.values()) {
			if (a.qun == qun && a.pubTime.compareTo(max) < 0) {
				list.add(a);
			}
		}
		Collections.sort(list, (x, y) -> y.pubTime.compareTo(x.pubTime));
		return reply(list.subList(0, Math.min(number, list.size())));
	}
}
