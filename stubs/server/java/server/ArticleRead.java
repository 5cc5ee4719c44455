package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Reading one article: its body, its comments, and a new comment on it. */
class ArticleRead {

	/** Config.NUllResult: there is no such article */
	static final int NULL_RESULT = 1002;

	static void register(Map<String, Server.Handler> h) {
		h.put("GetArticleData", ArticleRead::articleData);
		h.put("GetComment", ArticleRead::comments);
		h.put("SubComment", ArticleRead::subComment);
	}

	/** the article article_ID with its body, as a one-element array */
	static Object articleData(Map<String, String> form) {
		if (Server.user(form) == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		Server.Article a = Server.articles.get(Server.num(form.get("article_ID"), -1));
		if (a == null) {
			return Server.statu(NULL_RESULT);
		}
		List<Object> list = new ArrayList<Object>();
		list.add(Server.article(a));
		return Server.obj("statu", Server.OK, "article", list);
	}

	/**
	 * CommentNum comments of Article_ID from StartNo on, sorted by SortType (PubTime or
	 * Comment_ID) in SortOrder (ASC or DESC); none for an article that has none or does not exist.
	 */
	static Object comments(Map<String, String> form) {
		if (Server.user(form) == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		int article = Server.num(form.get("Article_ID"), -1);
		List<Server.Comment> list = new ArrayList<Server.Comment>();
		for (Server.Comment c : Server.comments) {
			if (c.article == article) {
				list.add(c);
			}
		}
		Comparator<Server.Comment> byId = (x, y) -> x.id - y.id;
		Comparator<Server.Comment> order = "Comment_ID".equalsIgnoreCase(form.get("SortType")) ? byId
				: Comparator.<Server.Comment, String>comparing(c -> c.pubTime).thenComparing(byId);
		Collections.sort(list, "DESC".equalsIgnoreCase(form.get("SortOrder")) ? order.reversed() : order);
		int start = Math.max(0, Server.num(form.get("StartNo"), 0));
		int end = Math.min(list.size(), start + Math.max(0, Server.num(form.get("CommentNum"), 20)));
		List<Object> out = new ArrayList<Object>();
		for (int i = start; i < end; i++) {
			Server.Comment c = list.get(i);
			Server.User u = Server.users.get(c.user);
			out.add(Server.obj("comment_ID", c.id, "content", c.content, "pubTime", c.pubTime, "userName",
					u == null ? "" : u.username));
		}
		return Server.obj("statu", Server.OK, "comment", out);
	}

	/** a new comment of the session's user on Article_ID, now */
	static Object subComment(Map<String, String> form) {
		Server.User u = Server.user(form);
		if (u == null) {
			return Server.statu(Server.NOT_LOGIN);
		}
		int article = Server.num(form.get("Article_ID"), -1);
		if (!Server.articles.containsKey(article)) {
			return Server.statu(NULL_RESULT);
		}
		String content = form.get("Content");
		if (content == null || content.trim().isEmpty()) {
			return Server.statu(Server.BAD_INPUT);
		}
		Server.Comment c = new Server.Comment();
		for (Server.Comment o : Server.comments) {
			c.id = Math.max(c.id, o.id);
		}
		c.id++;
		c.article = article;
		c.user = u.id;
		c.content = content;
		c.pubTime = Server.now();
		Server.comments.add(c);
		return Server.statu(Server.OK);
	}
}
