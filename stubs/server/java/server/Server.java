package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's server, which cannot be had: plain Java on the JDK's HTTP server.
 * Every endpoint is a POST to /<name> with a UTF-8 form and answers HTTP 200 with a JSON object
 * whose "statu" is 111 on success. Users, sessions (sid), columns (qun), subscriptions,
 * articles, comments and messages live in memory, seeded from seed.txt, and every answer is
 * computed from that state. The endpoints are registered by area, one class each.
 *
 * Run by itself: mvn -q test-compile exec:java -Dexec.mainClass=server.Server -Dexec.classpathScope=test
 */
public class Server {

	public interface Handler {
		/** answers one request; form holds the posted fields */
		Object handle(Map<String, String> form) throws Exception;
	}

	public static final int PORT = 8088;
	public static final int OK = 111, NOT_LOGIN = 555, WRONG_PASSWORD = 1001, USER_EXIST = 777,
			BAD_INPUT = -999, FAILED = 444, NEED_CHECK = 1003;

	public static final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private static HttpServer http;

	// ---- state ----
	public static class User {
		public int id, school, zan;
		public String username, password;
		public Map<String, String> info = new LinkedHashMap<String, String>();
	}

	public static class Qun {
		public int id, father;
		public String title, gonggao, logo, createDate;
		public boolean needCheck;
	}

	public static class Article {
		public int id, qun, sortId;
		public String title, pubTime, abstracts, content, author, comeFrom, sortTitle;
	}

	public static class Comment {
		public int id, article, user;
		public String content, pubTime;
	}

	public static class Message {
		public int id, from, to, readed;
		public String content, sendTime;
	}

	/** the profile fields of a user, in seed order */
	public static final String[] INFO = { "TrueName", "NickName", "Tel", "ShortTel", "QQ", "Email",
			"Dormitory", "Hometown", "Sex", "Major", "MoodSign", "Describes", "Photo", "BirthDate" };

	public static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public static final Map<String, Integer> sessions = new HashMap<String, Integer>();
	public static final Map<Integer, Qun> quns = new LinkedHashMap<Integer, Qun>();
	/** user id -> the columns and groups the user belongs to */
	public static final Map<Integer, Set<Integer>> subs = new HashMap<Integer, Set<Integer>>();
	/** user id -> the columns the user administers */
	public static final Map<Integer, Set<Integer>> admins = new HashMap<Integer, Set<Integer>>();
	public static final Map<Integer, Article> articles = new LinkedHashMap<Integer, Article>();
	public static final List<Comment> comments = new ArrayList<Comment>();
	public static final List<Message> messages = new ArrayList<Message>();
	/** other records a client leaves (feedback, push bindings, pending requests), by kind */
	public static final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
	/** the newest client's version, its download address and what it brings */
	public static String[] version = { "1.0", "", "" };
	/** endpoint -> a body given as it is instead of the endpoint's answer (e.g. a busy server's error page) */
	public static final Map<String, String> raw = new HashMap<String, String>();

	static {
		Accounts.register(handlers);
		NewsList.register(handlers);
		ArticleRead.register(handlers);
		Columns.register(handlers);
		Profile.register(handlers);
		Publish.register(handlers);
		Messages.register(handlers);
		Background.register(handlers);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("server stand-in listening on http://127.0.0.1:" + http.getAddress().getPort() + "/");
	}

	/** starts the server once on 127.0.0.1:port with the seed data; later calls only reseed */
	public static synchronized void start(int port) throws Exception {
		reset();
		if (http != null) {
			return;
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", Server::serve);
		http.start();
	}

	/** forgets all state and reads the seed data again */
	public static synchronized void reset() throws Exception {
		users.clear(); sessions.clear(); quns.clear(); subs.clear(); admins.clear();
		articles.clear(); comments.clear(); messages.clear(); records.clear(); raw.clear();
		InputStream in = Server.class.getResourceAsStream("/seed.txt");
		if (in == null) {
			in = new FileInputStream(new File("stubs/server/data/seed.txt"));
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null;) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			seed(line.split("\\|", -1));
		}
		r.close();
	}

	private static void seed(String[] f) {
		switch (f[0]) {
		case "user": {
			User u = new User();
			u.id = Integer.parseInt(f[1]);
			u.username = f[2];
			u.password = f[3];
			u.school = Integer.parseInt(f[4]);
			for (int i = 0; i < INFO.length; i++) {
				u.info.put(INFO[i], 5 + i < f.length ? f[5 + i] : "");
			}
			users.put(u.id, u);
			break;
		}
		case "qun": {
			Qun q = new Qun();
			q.id = Integer.parseInt(f[1]);
			q.father = Integer.parseInt(f[2]);
			q.title = f[3];
			q.gonggao = f[4];
			q.logo = f[5];
			q.createDate = f[6];
			q.needCheck = "1".equals(f[7]);
			quns.put(q.id, q);
			break;
		}
		case "sub":
			member(subs, Integer.parseInt(f[1])).add(Integer.parseInt(f[2]));
			break;
		case "admin":
			member(admins, Integer.parseInt(f[1])).add(Integer.parseInt(f[2]));
			break;
		case "article": {
			Article a = new Article();
			a.id = Integer.parseInt(f[1]);
			a.qun = Integer.parseInt(f[2]);
			a.pubTime = f[3];
			a.title = f[4];
			a.abstracts = f[5];
			a.author = f[6];
			a.comeFrom = f[7];
			a.sortId = Integer.parseInt(f[8]);
			a.sortTitle = f[9];
			a.content = f[10];
			articles.put(a.id, a);
			break;
		}
		case "comment": {
			Comment c = new Comment();
			c.id = Integer.parseInt(f[1]);
			c.article = Integer.parseInt(f[2]);
			c.user = Integer.parseInt(f[3]);
			c.pubTime = f[4];
			c.content = f[5];
			comments.add(c);
			break;
		}
		case "message": {
			Message m = new Message();
			m.id = Integer.parseInt(f[1]);
			m.from = Integer.parseInt(f[2]);
			m.to = Integer.parseInt(f[3]);
			m.readed = Integer.parseInt(f[4]);
			m.sendTime = f[5];
			m.content = f[6];
			messages.add(m);
			break;
		}
		case "version":
			version = new String[] { f[1], f[2], f[3] };
			break;
		default:
			throw new IllegalArgumentException("seed.txt: unknown line " + f[0]);
		}
	}

	// ---- helpers for the endpoint classes ----

	public static Set<Integer> member(Map<Integer, Set<Integer>> map, int user) {
		Set<Integer> s = map.get(user);
		if (s == null) {
			s = new LinkedHashSet<Integer>();
			map.put(user, s);
		}
		return s;
	}

	/** the user of the form's sid, or null when the session is unknown */
	public static User user(Map<String, String> form) {
		Integer id = sessions.get(form.get("sid"));
		return id == null ? null : users.get(id);
	}

	public static String newSession(User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.id);
		return sid;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** parses a number field; def when it is missing or not a number */
	public static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** a JSON object reply from name, value pairs */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static Map<String, Object> statu(int statu) {
		return obj("statu", statu);
	}

	/** a column as the client reads it */
	public static Map<String, Object> qun(Qun q) {
		int num = 0;
		for (Set<Integer> s : subs.values()) {
			if (s.contains(q.id)) {
				num++;
			}
		}
		return obj("qun_ID", q.id, "title", q.title, "qun_Gonggao", q.gonggao, "qun_Logo", q.logo,
				"createDate", q.createDate, "father_ID", q.father, "qun_Num", num);
	}

	/** an article as the client reads it, with its body */
	public static Map<String, Object> article(Article a) {
		Qun q = quns.get(a.qun);
		return obj("article_ID", a.id, "title", a.title, "pubTime", a.pubTime, "abstract", a.abstracts,
				"content", a.content, "author", a.author, "comeFrom", a.comeFrom, "qun_ID", a.qun,
				"qun_Title", q == null ? "" : q.title, "sort_ID", a.sortId, "sort_Title", a.sortTitle);
	}

	// ---- HTTP ----

	private static void serve(HttpExchange ex) {
		try {
			String name = ex.getRequestURI().getPath().substring(1);
			byte[] body;
			String type = "application/json; charset=UTF-8";
			Handler h = handlers.get(name);
			if (h == null && (name.startsWith("photo/") || name.startsWith("Manage/"))) {
				body = file(name);
				type = "image/png";
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
			} else if (raw.containsKey(name)) {
				body = raw.get(name).getBytes(StandardCharsets.UTF_8);
			} else {
				Object reply;
				if (h == null) {
					reply = statu(FAILED);
				} else {
					Map<String, String> form = form(ex.getRequestBody());
					synchronized (Server.class) {
						reply = h.handle(form);
					}
				}
				body = json(reply).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** the bytes of photo/<name> (a member's photo) or Manage/<name> (a column's qun_Logo) beside the seed, or null */
	static byte[] file(String name) {
		if (name.contains("..")) {
			return null;
		}
		try (InputStream in = Server.class.getResourceAsStream("/" + name)) {
			return in == null ? null : bytes(in);
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	static Map<String, String> form(InputStream in) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(bytes(in), "UTF-8").split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			form.put(k, v);
		}
		return form;
	}

	static String json(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof Number || o instanceof Boolean) {
			return o.toString();
		}
		StringBuilder s = new StringBuilder();
		if (o instanceof Map) {
			s.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				s.append(s.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':')
						.append(json(e.getValue()));
			}
			return s.append('}').toString();
		}
		if (o instanceof Collection) {
			s.append('[');
			for (Object e : (Collection<?>) o) {
				s.append(s.length() > 1 ? "," : "").append(json(e));
			}
			return s.append(']').toString();
		}
		s.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				s.append('\\').append(c);
			} else if (c < 0x20) {
				s.append(String.format("\\u%04x", (int) c));
			} else {
				s.append(c);
			}
		}
		return s.append('"').toString();
	}
}
