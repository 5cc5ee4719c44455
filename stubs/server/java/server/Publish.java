package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An article's body for shake, the columns one administers, and publishing to one of them. */
class Publish {

	static void register(Map<String, Server.Handler> h) {
		h.put("GetArticleContent", Publish::articleContent);
		h.put("GetMyAdminQun", Publish::adminQun);
		h.put("SendArticle_Servlet", Publish::sendArticle);
	}

	/** the body of the article aritcle_ID (so spelled by the client; article_ID also taken) as top-level content */
	static Object articleContent(Map<String, String> form) {
		if (Server.user(form) == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		String id = form.get("aritcle_ID") != null ? form.get("aritcle_ID") : form.get("article_ID");
		Server.Article a = Server.articles.get(Server.num(id, -1));
		if (a == null) {
			return Server.statu(Server.FAILED);
		}
		return Server.obj("statu", Server.OK, "content", a.content);
	}

	/** the columns the session user administers */
	static Object adminQun(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		List<Object> list = new ArrayList<Object>();
		for (int id : Server.member(Server.admins, u.id)) {
			Server.Qun q = Server.quns.get(id);
			if (q != null) {
				list.add(Server.qun(q));
			}
		}
		return Server.obj("statu", Server.OK, "qun", list);
	}

	/** publishes an article to Qun_ID, which the session user must administer */
	static Object sendArticle(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		int qun = Server.num(form.get("Qun_ID"), -1);
		if (!Server.member(Server.admins, u.id).contains(qun) || !Server.quns.containsKey(qun)) {
			return Server.statu(Server.FAILED);
		}
		Server.Article a = new Server.Article();
		a.id = 1;
		for (int id : Server.articles.keySet()) {
			a.id = Math.max(a.id, id + 1);
		}
		a.qun = qun;
		a.pubTime = Server.now();
		a.title = form.get("Title");
		a.abstracts = form.get("Abstract");
		a.content = form.get("Content");
		a.author = form.get("Author");
		a.comeFrom = form.get("ComeFrom");
		a.sortId = Server.num(form.get("Sort_ID"), 1);
		a.sortTitle = "";
		// the sort's title as the column's (else any column's) articles of that sort give it
		for (Server.Article o : Server.articles.values()) {
			if (o.sortId == a.sortId && (a.sortTitle.isEmpty() || o.qun == qun)) {
				a.sortTitle = o.sortTitle;
			}
		}
		Server.articles.put(a.id, a);
		return Server.statu(Server.OK);
	}
}
