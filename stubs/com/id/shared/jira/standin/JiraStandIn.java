/*
 * Stand-in for a Jira server's REST API v2: not the vendor's code; a small working replacement written from what the
 * client in com.id.shared.jira calls, so the client can run where no Jira server can be had. It runs on the JDK's
 * HTTP server on 127.0.0.1, checks HTTP Basic auth against the configured user, keeps its state in memory (JiraData)
 * and serves only the endpoints the client calls:
 *   GET issue/{key} (fields filter), PUT issue/{key} (fields, comment, time tracking, component removal),
 *   POST issue/{key}/transitions, GET issue/{key}/editmeta, GET issue/createmeta, GET search (JQL, see Jql),
 *   GET user/assignable/search, GET status, field, issuetype, priority, project/{key}/components,
 *   customFieldOption/{id}.
 * An issue the user may not see answers 403, an unknown one 404, a bad request 400 with Jira's error body.
 *
 * Start by hand: java -cp "target/classes:target/lib/*" com.id.shared.jira.standin.JiraStandIn PORT [USER PASSWORD]
 * (USER defaults to the client's production service account) and point the client at it with
 * -Djira.uri=http://127.0.0.1:PORT.
 */
package com.id.shared.jira.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import com.id.shared.jira.standin.JiraData.Account;
import com.id.shared.jira.standin.JiraData.Field;
import com.id.shared.jira.standin.JiraData.IssueData;
import com.id.shared.jira.standin.JiraData.Refusal;
import com.id.shared.jira.standin.JiraData.Transition;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class JiraStandIn {
	private static final String BASE = "/rest/api/2/";

	private final JiraData data = new JiraData();
	private HttpServer server;

	/** A server whose account with the e-mail address {@code user} logs in with {@code password}. */
	public JiraStandIn(String user, String password) {
		data.setPassword(user, password);
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE, this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1 && args.length != 3) {
			System.err.println("usage: JiraStandIn PORT [USER PASSWORD]");
			System.exit(2);
		}
		String user = args.length == 3 ? args[1] : "service.prod@company.example";
		String password = args.length == 3 ? args[2] : "secret";
		int port = new JiraStandIn(user, password).start(Integer.parseInt(args[0]));
		System.out.println("Jira stand-in at http://127.0.0.1:" + port + " (user " + user + ", password " + password
				+ "); client: -Djira.uri=http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object answer;
		try {
			synchronized (data) {
				answer = answer(ex);
			}
			if (answer == null) {
				status = 204;
			}
		} catch (Refusal r) {
			status = r.status;
			answer = error(r.getMessage());
		} catch (JSONException | RuntimeException e) {
			status = 400;
			answer = error("Bad request: " + e.getMessage());
		}
		byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject error(String message) {
		try {
			return JiraData.obj("errorMessages", new JSONArray(Arrays.asList(message)), "errors", new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The JSON answer to the request, null for 204 No Content. */
	private Object answer(HttpExchange ex) throws IOException, JSONException {
		Account user = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
		String method = ex.getRequestMethod();
		List<String> path = new ArrayList<>();
		for (String p : ex.getRequestURI().getRawPath().substring(BASE.length()).split("/")) {
			path.add(URLDecoder.decode(p, StandardCharsets.UTF_8));
		}
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		String route = method + " " + path.get(0) + (path.size() > 2 ? "/*/" + path.get(2) : path.size() > 1 ? "/*" : "");
		String arg = path.size() > 1 ? path.get(1) : null;
		if (route.equals("GET issue/*") && arg.equals("createmeta")) {
			return createMeta(query);
		}
		switch (route) {
		case "GET issue/*":
			return data.issueJson(data.readable(arg, user), query.get("fields"));
		case "PUT issue/*":
			data.edit(data.readable(arg, user), body(ex), user, null);
			return null;
		case "POST issue/*/transitions":
			IssueData issue = data.readable(arg, user);
			JSONObject body = body(ex);
			Transition t = data.transitions.get(body.getJSONObject("transition").getString("id"));
			if (t == null || !t.from.contains(issue.status)) {
				throw new Refusal(400, "It seems that you have tried to perform a workflow operation ("
						+ (t == null ? body.getJSONObject("transition").getString("id") : t.name)
						+ ") that is not valid for the current state of this issue (" + issue.key + ").");
			}
			data.edit(issue, body, user, t);
			return null;
		case "GET issue/*/editmeta":
			data.readable(arg, user);
			return JiraData.obj("fields", data.fieldMeta(Arrays.asList("assignee", "components", "timetracking")));
		case "GET search":
			return search(query, user);
		case "GET user/*/search":
			// Every active, assignable account is returned no matter the query, username or
			// startAt parameters, unlike Jira, which filters the users by those parameters and
			// pages through them.
			if (!arg.equals("assignable") || !JiraData.PROJECT_KEY.equalsIgnoreCase(query.get("project"))) {
				throw new Refusal(404, "No project could be found with key '" + query.get("project") + "'.");
			}
			JSONArray users = new JSONArray();
			for (Account a : data.assignableUsers()) {
				if (users.length() < Integer.parseInt(query.getOrDefault("maxResults", "50"))) {
					users.put(JiraData.userJson(a));
				}
			}
			return users;
		case "GET status":
			// Statuses carry no status category here, unlike Jira, which adds one to each status.
			return list(data.statuses, true);
		case "GET priority":
			return list(data.priorities, false);
		case "GET issuetype":
			return list(data.issueTypes, false);
		case "GET field":
			JSONArray fields = new JSONArray();
			for (Map.Entry<String, String> e : JiraData.SYSTEM_FIELDS.entrySet()) {
				// System field entries lack the schema and the navigable, orderable and searchable
				// flags that Jira reports for them.
				fields.put(JiraData.obj("id", e.getKey(), "key", e.getKey(), "name", e.getValue(), "custom", false));
			}
			for (Field f : data.fields.values()) {
				fields.put(JiraData.obj("id", f.id, "key", f.id, "name", f.name, "custom", true, "schema",
						JiraData.obj("type", f.type, "custom", f.id)));
			}
			return fields;
		case "GET project/*/components":
			if (!JiraData.PROJECT_KEY.equalsIgnoreCase(arg) && !JiraData.PROJECT_ID.equals(arg)) {
				throw new Refusal(404, "No project could be found with key '" + arg + "'.");
			}
			return JiraData.list(data.components, "name");
		case "GET customFieldOption/*":
			for (Field f : data.fields.values()) {
				if (f.options.containsKey(arg)) {
					return JiraData.obj("id", arg, "value", f.options.get(arg));
				}
			}
			throw new Refusal(404, "A custom field option with id '" + arg + "' does not exist.");
		default:
			throw new Refusal(404, "No resource for " + method + " " + ex.getRequestURI().getPath());
		}
	}

	private Account authenticate(String header) {
		Account user = null;
		if (header != null && header.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			user = colon < 0 ? null : data.login(pair.substring(0, colon), pair.substring(colon + 1));
		}
		if (user == null) {
			throw new Refusal(401, "You are not authenticated. Authentication required to perform this operation.");
		}
		return user;
	}

	private JSONObject search(Map<String, String> query, Account user) throws JSONException {
		Jql jql = new Jql(data, user, query.getOrDefault("jql", ""));
		List<IssueData> found = new ArrayList<>();
		for (IssueData i : data.issues.values()) {
			if (JiraData.visible(i, user) && jql.filter.test(i)) {
				found.add(i);
			}
		}
		found.sort(jql.order);
		int startAt = Integer.parseInt(query.getOrDefault("startAt", "0"));
		int max = Math.min(100, Integer.parseInt(query.getOrDefault("maxResults", "50")));
		JSONArray issues = new JSONArray();
		for (int k = startAt; k < found.size() && k < startAt + max; k++) {
			issues.put(data.issueJson(found.get(k), query.getOrDefault("fields", "*navigable")));
		}
		return JiraData.obj("startAt", startAt, "maxResults", max, "total", found.size(), "issues", issues);
	}

	private JSONObject createMeta(Map<String, String> query) throws JSONException {
		JSONArray projects = new JSONArray();
		String keys = query.get("projectKeys");
		if (keys == null || Arrays.asList(keys.split(",")).contains(JiraData.PROJECT_KEY)) {
			JSONArray types = new JSONArray();
			String names = query.get("issuetypeNames");
			boolean withFields = query.getOrDefault("expand", "").contains("projects.issuetypes.fields");
			for (Map.Entry<String, String> e : data.issueTypes.entrySet()) {
				if (names == null || Arrays.asList(names.split(",")).contains(e.getValue())) {
					JSONObject type = JiraData.obj("id", e.getKey(), "name", e.getValue());
					if (withFields) {
						type.put("fields", data.fieldMeta(Arrays.asList("summary", "priority", "assignee", "components")));
					}
					types.put(type);
				}
			}
			projects.put(JiraData.obj("id", JiraData.PROJECT_ID, "key", JiraData.PROJECT_KEY, "name",
					JiraData.PROJECT_NAME, "issuetypes", types));
		}
		return JiraData.obj("projects", projects);
	}

	private static JSONArray list(Map<String, String> idToName, boolean untranslated) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> e : idToName.entrySet()) {
			JSONObject o = JiraData.obj("id", e.getKey(), "name", e.getValue());
			a.put(untranslated ? o.put("untranslatedName", e.getValue()) : o);
		}
		return a;
	}

	private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
		return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				q.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
