package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The column catalogue: the tree under the user's school, the level-2 columns of a level-1 one
 * (a first page, then the rest), and subscribing or unsubscribing a column.
 */
class Columns {

	/** level-2 columns in the first page of GetSecondQunList; the client asks for more from 7 rows on */
	static final int PAGE = 7;

	static void register(Map<String, Server.Handler> h) {
		h.put("GetQunList", Columns::qunList);
		h.put("GetSecondQunList", Columns::secondQunList);
		h.put("GetSecondFlashQunList", Columns::secondFlashQunList);
		h.put("SubscribeQun", Columns::subscribe);
	}

	/** the children of father, by id */
	static List<Server.Qun> children(int father) {
		List<Server.Qun> list = new ArrayList<Server.Qun>();
		for (Server.Qun q : Server.quns.values()) {
			if (q.father == father) {
				list.add(q);
			}
		}
		list.sort((x, y) -> x.id - y.id);
		return list;
	}

	/** the ids of the user's columns among the given ones */
	static List<Integer> mine(Server.User u, List<Server.Qun> among) {
		Set<Integer> subs = Server.member(Server.subs, u.id);
		List<Integer> ids = new ArrayList<Integer>();
		for (Server.Qun q : among) {
			if (subs.contains(q.id)) {
				ids.add(q.id);
			}
		}
		return ids;
	}

	static List<Object> entries(List<Server.Qun> list) {
		List<Object> out = new ArrayList<Object>();
		for (Server.Qun q : list) {
			out.add(Server.qun(q));
		}
		return out;
	}

	/** every column under the user's school, the level-1 ones first, then each level below */
	static Object qunList(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		List<Server.Qun> tree = new ArrayList<Server.Qun>(children(u.school));
		for (int i = 0; i < tree.size(); i++) {
			for (Server.Qun q : children(tree.get(i).id)) {
				if (!tree.contains(q)) {
					tree.add(q);
				}
			}
		}
		return Server.obj("statu", Server.OK, "qun", entries(tree), "myqun", mine(u, tree));
	}

	/** the first PAGE children of fatherIdOfFirst, and which of all its children the user holds */
	static Object secondQunList(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		List<Server.Qun> all = children(Server.num(form.get("fatherIdOfFirst"), -1));
		List<Server.Qun> list = all.subList(0, Math.min(PAGE, all.size()));
		return Server.obj("statu", Server.OK, "secondQun", entries(list), "myqun", mine(u, all));
	}

	/** the children of fatherId after the first page */
	static Object secondFlashQunList(Map<String, String> form) {
		if (Server.user(form) == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		List<Server.Qun> list = children(Server.num(form.get("fatherId"), -1));
		list = list.subList(Math.min(PAGE, list.size()), list.size());
		return Server.obj("statu", Server.OK, "flashQun", entries(list));
	}

	/**
	 * action 1 subscribes, 0 unsubscribes the column qunid (or qun_id). A column that needs an
	 * admin's approval records a request and answers 1003; an unknown column, or one the user does
	 * not hold, answers 444.
	 */
	static Object subscribe(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		String id = form.containsKey("qunid") ? form.get("qunid") : form.get("qun_id");
		Server.Qun q = Server.quns.get(Server.num(id, -1));
		Set<Integer> subs = Server.member(Server.subs, u.id);
		String action = form.get("action");
		if (q == null) {
			return Server.statu(Server.FAILED);
		}
		if ("1".equals(action)) {
			if (q.needCheck && !subs.contains(q.id)) {
				Map<String, String> request = new LinkedHashMap<String, String>();
				request.put("user_ID", Integer.toString(u.id));
				request.put("qun_ID", Integer.toString(q.id));
				request.put("time", Server.now());
				Server.records.computeIfAbsent("subscribeRequest", k -> new ArrayList<Map<String, String>>()).add(request);
				return Server.statu(Server.NEED_CHECK);
			}
			subs.add(q.id);
			return Server.statu(Server.OK);
		}
		if ("0".equals(action)) {
			return Server.statu(subs.remove(q.id) ? Server.OK : Server.FAILED);
		}
		return Server.statu(Server.BAD_INPUT);
	}
}
