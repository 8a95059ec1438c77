package com.id.idlogik.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server facade a service is called with: it holds the open sessions by session id. The host
 * that accepts requests puts a session here at login and removes it at logout.
 */
public class IDLOGIK {

	private final Map<String, ISession> users = new ConcurrentHashMap<String, ISession>();

	public Map<String, ISession> getUsers() {
		return users;
	}
}
