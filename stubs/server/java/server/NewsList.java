package server;

import java.util.Map;

// SKELETON: endpoints of this area are added by its issue
class NewsList {

	static void register(Map<String, Server.Handler> h) {
	}
}
