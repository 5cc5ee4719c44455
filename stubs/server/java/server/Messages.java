package server;

import java.util.Map;

// SKELETON: endpoints of this area are added by its issue
class Messages {

	/** the bytes of photo/<name>, or null */
	static byte[] photo(String name) {
		return null;
	}

	static void register(Map<String, Server.Handler> h) {
	}
}
