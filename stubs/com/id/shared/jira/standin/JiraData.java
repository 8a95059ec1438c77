/*
 * Stand-in for a Jira server's data (REST API v2), used by JiraStandIn: not the vendor's code; written from what the
 * client in com.id.shared.jira sends and reads. Holds one project with its users, statuses, workflow transitions,
 * priorities, resolutions, issue types, components, custom fields and issues in memory; every answer is built from
 * this state, and edits change it.
 */
package com.id.shared.jira.standin;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

final class JiraData {

	/** An answer other than 200/204: the HTTP status and Jira's error message. */
	static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static final class Account {
		final String accountId, email, displayName;
		final boolean active, assignable;
		String password;

		Account(String accountId, String email, String displayName, boolean active, boolean assignable) {
			this.accountId = accountId;
			this.email = email;
			this.displayName = displayName;
			this.active = active;
			this.assignable = assignable;
		}
	}

	/** A custom field; type is string, number, option or user. */
	static final class Field {
		final String id, name, type;
		final Map<String, String> options = new LinkedHashMap<>();

		Field(String id, String name, String type, String... idValuePairs) {
			this.id = id;
			this.name = name;
			this.type = type;
			for (int i = 0; i < idValuePairs.length; i += 2) {
				options.put(idValuePairs[i], idValuePairs[i + 1]);
			}
		}
	}

	/** A workflow step; resolution null keeps the issue's resolution, "" clears it, an id sets it. */
	static final class Transition {
		final String id, name, to, resolution;
		final Set<String> from;

		Transition(String id, String name, String to, String resolution, String... from) {
			this.id = id;
			this.name = name;
			this.to = to;
			this.resolution = resolution;
			this.from = new HashSet<>(Arrays.asList(from));
		}
	}

	static final class Comment {
		final String author, body;
		final long created;

		Comment(String author, String body, long created) {
			this.author = author;
			this.body = body;
			this.created = created;
		}
	}

	static final class IssueData {
		final String id, key, type, summary;
		String status, priority, resolution, assignee, reporter;
		long created, updated, resolved;
		Integer originalEstimate, remainingEstimate, timeSpent;
		final Set<Integer> components = new LinkedHashSet<>();
		final Map<String, Object> custom = new TreeMap<>();
		final List<Comment> comments = new ArrayList<>();
		/** account ids allowed to see the issue; null: everybody */
		Set<String> viewers;

		IssueData(String id, String key, String type, String summary) {
			this.id = id;
			this.key = key;
			this.type = type;
			this.summary = summary;
		}

		int number() {
			return Integer.parseInt(key.substring(key.indexOf('-') + 1));
		}
	}

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.withZone(ZoneId.systemDefault());
	static final String PROJECT_ID = "10000", PROJECT_KEY = "SEG", PROJECT_NAME = "Search";
	/** system fields: id to name */
	static final Map<String, String> SYSTEM_FIELDS = map("summary", "Summary", "issuetype", "Issue Type", "project",
			"Project", "status", "Status", "priority", "Priority", "resolution", "Resolution", "resolutiondate",
			"Resolved", "created", "Created", "updated", "Updated", "assignee", "Assignee", "reporter", "Reporter",
			"components", "Component/s", "timetracking", "Time Tracking", "comment", "Comment");

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, String> statuses = map("1", "Open", "3", "In Progress", "4", "Reopened", "5", "Resolved", "6",
			"Closed", "10023", "Feedback", "10005", "Functional Acceptance");
	final Map<String, String> priorities = map("10000", "Blocker", "10002", "Critical", "10001", "High", "10003",
			"Low", "10004", "Lowest", "10005", "Lower than lowest");
	final Map<String, String> resolutions = map("1", "Fixed", "2", "Won't Fix", "5", "Cannot Reproduce");
	final Map<String, String> issueTypes = map("1", "Bug", "3", "Task", "4", "Improvement");
	final Map<Integer, String> components = new LinkedHashMap<>();
	final Map<String, Field> fields = new LinkedHashMap<>();
	final Map<String, Transition> transitions = new LinkedHashMap<>();
	final Map<String, IssueData> issues = new LinkedHashMap<>();

	/** The project SEG as the client's production configuration expects it, with a few issues. */
	JiraData() {
		account("63ee2f639e626e54cc5c088a", "service.prod@company.example", "Service Account", true, false);
		account("60d987cf285656006a5aea8d", "service.test@company.example", "Service Account Test", true, false);
		account("6051eae806cbba006af80112", "dev.one@company.example", "Dev One", true, true);
		account("557058:07338f56-2438-4e52-8280-efdb9dceb92e", "dev.two@company.example", "Dev Two", true, true);
		account("60223f69e61248006955533e", "dev.three@company.example", "Dev Three", true, true);
		account("6022547e4fb89e0070b0d837", "dev.four@company.example", "Dev Four", true, true);
		account("60215f6cc4ec0f006e76c7ad", "dev.five@company.example", "Dev Five", true, true);
		account("63887c933c26ca7fa0d5ac0e", "dev.six@company.example", "Dev Six", true, true);
		account("63887d83f48fbd9b62d872ca", "tester@company.example", "Backup Tester", true, true);
		account("5f1a00000000000000000001", "qa.one@company.example", "QA One", true, true);
		account("5f1a00000000000000000002", "former.dev@company.example", "Former Dev", false, false);

		components.put(10100, "Search");
		components.put(10101, "Rules");
		components.put(10102, "Import");

		for (Field f : new Field[] { new Field("customfield_10045", "Client ID", "string"),
				new Field("customfield_10051", "Tester", "user"), new Field("customfield_10052", "Tester 2", "user"),
				new Field("customfield_10181", "Classification", "option", "10300", "Defect", "10301", "Change"),
				new Field("customfield_10182", "Search text", "string"),
				new Field("customfield_10183", "Target codes", "string"),
				new Field("customfield_10184", "Exclusion codes", "string"),
				new Field("customfield_10185", "Exclusion interval", "string"),
				new Field("customfield_10187", "Target idents", "string"),
				new Field("customfield_10188", "Target interval", "string"),
				new Field("customfield_10210", "Exclusion idents", "string"),
				new Field("customfield_10222", "Specification of resolution", "option", "10310",
						"Behoben im Code", "10311", "Behoben in Datenbank"),
				new Field("customfield_10229", "Degree of completion", "number"),
				new Field("customfield_10230", "Test run build", "number"),
				new Field("customfield_10231", "Test run date", "string"),
				new Field("customfield_10234", "Assumption", "string"),
				new Field("customfield_10235", "Test result description", "string") }) {
			fields.put(f.id, f);
		}

		for (Transition t : new Transition[] { new Transition("2", "Close Issue", "6", "1", "1", "3", "4"),
				new Transition("3", "Reopen Issue", "4", "", "5", "6"),
				new Transition("5", "Resolve Issue", "5", "1", "1", "3", "4"),
				new Transition("701", "Close", "6", null, "5"),
				new Transition("711", "Request Feedback", "10023", null, "1"),
				new Transition("721", "Request Feedback", "10023", null, "3", "6"),
				new Transition("731", "Request Feedback", "10023", null, "5"),
				new Transition("741", "Request Feedback", "10023", null, "4"),
				new Transition("751", "Give Feedback", "1", null, "10023"),
				new Transition("761", "Request Approval", "10005", null, "1", "3", "4", "5") }) {
			transitions.put(t.id, t);
		}

		long day = 86_400_000L, start = Instant.parse("2024-05-02T07:30:00Z").toEpochMilli();
		IssueData i = issue("SEG-7154", "Bug", "Search finds no code for the diagnosis text", "1", "10003",
				"60223f69e61248006955533e", "5f1a00000000000000000001", start);
		i = issue("SEG-233", "Bug", "Wrong code for the left knee", "3", "10001", "6022547e4fb89e0070b0d837",
				"5f1a00000000000000000001", start + day);
		i.custom.put("customfield_10051", "63887d83f48fbd9b62d872ca");
		i.custom.put("customfield_10181", "10300");
		i.custom.put("customfield_10182", "Gonarthrose links");
		i.custom.put("customfield_10183", "M17.1");
		i.custom.put("customfield_10222", "10310");
		i.custom.put("customfield_10229", 50);
		i.components.addAll(Arrays.asList(10100, 10101));
		i.originalEstimate = 14_400;
		i.remainingEstimate = 7_200;
		i.timeSpent = 7_200;
		i = issue("SEG-300", "Bug", "Rule fires twice", "6", "10002", "60223f69e61248006955533e",
				"5f1a00000000000000000001", start + 2 * day);
		i.resolution = "1";
		i.resolved = i.updated;
		i = issue("SEG-301", "Bug", "Import stops on empty line", "5", "10003", "5f1a00000000000000000002",
				"5f1a00000000000000000002", start + 3 * day);
		i.resolution = "1";
		i.resolved = i.updated;
		issue("SEG-302", "Bug", "Unknown unit in lab value", "1", "10003", "6051eae806cbba006af80112",
				"5f1a00000000000000000002", start + 4 * day);
		i = issue("SEG-303", "Task", "Internal review", "1", "10004", "6051eae806cbba006af80112",
				"6051eae806cbba006af80112", start + 5 * day);
		i.viewers = new HashSet<>(Arrays.asList("6051eae806cbba006af80112"));
	}

	private void account(String accountId, String email, String name, boolean active, boolean assignable) {
		accounts.put(accountId, new Account(accountId, email, name, active, assignable));
	}

	private IssueData issue(String key, String type, String summary, String status, String priority, String assignee,
			String reporter, long created) {
		IssueData i = new IssueData(String.valueOf(10000 + issues.size() + 1), key, issueTypes.entrySet().stream()
				.filter(e -> e.getValue().equals(type)).findFirst().get().getKey(), summary);
		i.status = status;
		i.priority = priority;
		i.assignee = assignee;
		i.reporter = reporter;
		i.created = created;
		i.updated = created;
		issues.put(key, i);
		return i;
	}

	/** The account with this e-mail address gets the password and may log in. */
	void setPassword(String email, String password) {
		Account a = accounts.values().stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no account " + email));
		a.password = password;
	}

	Account login(String email, String password) {
		for (Account a : accounts.values()) {
			if (a.email.equalsIgnoreCase(email) && a.password != null && a.password.equals(password) && a.active) {
				return a;
			}
		}
		return null;
	}

	/** The issue by key or id, refused with 404 when unknown and 403 when the user may not see it. */
	IssueData readable(String keyOrId, Account user) {
		IssueData i = issues.get(keyOrId.toUpperCase());
		if (i == null) {
			i = issues.values().stream().filter(x -> x.id.equals(keyOrId)).findFirst().orElse(null);
		}
		if (i == null) {
			throw new Refusal(404, "Issue does not exist or you do not have permission to see it.");
		}
		if (!visible(i, user)) {
			throw new Refusal(403, "You do not have the permission to see the specified issue.");
		}
		return i;
	}

	static boolean visible(IssueData i, Account user) {
		return i.viewers == null || i.viewers.contains(user.accountId);
	}

	// ---------------------------------------------------------------- edits

	/**
	 * PUT issue/{key} and the body of a transition: "fields" (custom fields, assignee, timetracking, comment) and
	 * "update" (comment add, components remove). Everything is checked before anything changes.
	 */
	void edit(IssueData i, JSONObject body, Account user, Transition transition) throws JSONException {
		List<Runnable> changes = new ArrayList<>();
		Set<String> newComments = new LinkedHashSet<>();
		JSONObject fieldValues = body.optJSONObject("fields");
		for (String name : keys(fieldValues)) {
			changes.add(setField(i, name, fieldValues.get(name), newComments));
		}
		JSONObject update = body.optJSONObject("update");
		for (String name : keys(update)) {
			JSONArray ops = update.getJSONArray(name);
			for (int k = 0; k < ops.length(); k++) {
				JSONObject op = ops.getJSONObject(k);
				if (name.equals("comment") && op.has("add")) {
					newComments.add(op.getJSONObject("add").getString("body"));
				} else if (name.equals("components") && op.has("remove")) {
					Integer id = Integer.valueOf(op.getJSONObject("remove").getString("id"));
					changes.add(() -> i.components.remove(id));
				} else {
					// Only comment add and components remove are accepted here; any other update
					// operation is refused with 400, whereas Jira also takes set, add, remove and
					// edit operations on other fields (for example adding a component).
					throw new Refusal(400, "Field '" + name + "' does not support operation " + op);
				}
			}
		}
		long now = System.currentTimeMillis();
		changes.forEach(Runnable::run);
		for (String text : newComments) {
			i.comments.add(new Comment(user.accountId, text, now));
		}
		if (transition != null) {
			i.status = transition.to;
			if (transition.resolution != null) {
				i.resolution = transition.resolution.isEmpty() ? null : transition.resolution;
				i.resolved = transition.resolution.isEmpty() ? 0 : now;
			}
		}
		i.updated = now;
	}

	private Runnable setField(IssueData i, String name, Object value, Set<String> newComments) throws JSONException {
		boolean empty = value == null || JSONObject.NULL.equals(value);
		switch (name) {
		case "comment":
			newComments.add(stringValue(name, value));
			return () -> { };
		case "assignee":
			String assignee = empty ? null : assignable(userId(name, value)).accountId;
			return () -> i.assignee = assignee;
		case "timetracking":
			JSONObject tt = (JSONObject) value;
			Integer original = duration(tt.optString("originalEstimate", null), i.originalEstimate);
			Integer remaining = duration(tt.optString("remainingEstimate", null), i.remainingEstimate);
			Integer spent = duration(tt.optString("timeSpent", null), i.timeSpent);
			return () -> {
				i.originalEstimate = original;
				i.remainingEstimate = remaining;
				i.timeSpent = spent;
			};
		default:
			Field f = fields.get(name);
			if (f == null) {
				throw new Refusal(400, "Field '" + name + "' cannot be set. It is not on the appropriate screen, or unknown.");
			}
			Object stored = empty ? null : customValue(f, value);
			return () -> {
				if (stored == null) {
					i.custom.remove(name);
				} else {
					i.custom.put(name, stored);
				}
			};
		}
	}

	private Object customValue(Field f, Object value) throws JSONException {
		switch (f.type) {
		case "number":
			if (!(value instanceof Number)) {
				throw new Refusal(400, f.id + ": Operation value must be a number");
			}
			return value;
		case "option":
			JSONObject o = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
			for (Map.Entry<String, String> e : f.options.entrySet()) {
				if (e.getKey().equals(o.optString("id")) || e.getValue().equals(o.optString("value"))) {
					return e.getKey();
				}
			}
			throw new Refusal(400, f.id + ": Option value '" + value + "' is not valid");
		case "user":
			return user(userId(f.id, value)).accountId;
		default:
			return stringValue(f.id, value);
		}
	}

	private static String stringValue(String field, Object value) {
		if (!(value instanceof String)) {
			throw new Refusal(400, field + ": Operation value must be a string");
		}
		return (String) value;
	}

	private static String userId(String field, Object value) throws JSONException {
		if (!(value instanceof JSONObject) || !((JSONObject) value).has("accountId")) {
			throw new Refusal(400, field + ": expected an object with accountId");
		}
		return ((JSONObject) value).getString("accountId");
	}

	Account user(String accountId) {
		Account a = accounts.get(accountId);
		if (a == null) {
			throw new Refusal(400, "User '" + accountId + "' does not exist.");
		}
		return a;
	}

	private Account assignable(String accountId) {
		Account a = user(accountId);
		if (!a.active || !a.assignable) {
			throw new Refusal(400, "User '" + accountId + "' cannot be assigned issues.");
		}
		return a;
	}

	List<Account> assignableUsers() {
		List<Account> list = new ArrayList<>();
		for (Account a : accounts.values()) {
			if (a.active && a.assignable) {
				list.add(a);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- durations (8h day, 5d week)

	private static final Pattern DURATION_PART = Pattern.compile("(\\d+)\\s*([wdhms]?)");
	/**
	 * Day and week lengths are fixed here at 8 hours and 5 days, where Jira reads them from its
	 * time tracking settings (those values are only its defaults).
	 */
	private static final Map<String, Integer> UNIT = Map.of("w", 144_000, "d", 28_800, "h", 3_600, "m", 60, "", 60,
			"s", 1);

	/** Jira duration text to seconds, e.g. "1d 2h" is 36000; a bare number counts minutes; null keeps old. */
	static Integer duration(String text, Integer old) {
		if (text == null) {
			return old;
		}
		String rest = text.trim();
		if (rest.isEmpty()) {
			return null;
		}
		int seconds = 0;
		Matcher m = DURATION_PART.matcher(rest);
		int end = 0;
		while (m.find() && m.start() == end) {
			seconds += Integer.parseInt(m.group(1)) * UNIT.get(m.group(2));
			end = m.end();
			while (end < rest.length() && rest.charAt(end) == ' ') {
				end++;
			}
		}
		if (end != rest.length()) {
			throw new Refusal(400, "Invalid time duration entered: " + text);
		}
		return seconds;
	}

	static String durationText(int seconds) {
		StringBuilder sb = new StringBuilder();
		for (String unit : new String[] { "w", "d", "h", "m", "s" }) {
			int size = UNIT.get(unit);
			if (seconds >= size) {
				sb.append(sb.length() == 0 ? "" : " ").append(seconds / size).append(unit);
				seconds %= size;
			}
		}
		return sb.length() == 0 ? "0m" : sb.toString();
	}

	// ---------------------------------------------------------------- JSON

	/** The issue with the fields the filter names ("a,b", "-comment", "*all", "*navigable"; null: all). */
	JSONObject issueJson(IssueData i, String filter) throws JSONException {
		Set<String> names = new LinkedHashSet<>(SYSTEM_FIELDS.keySet());
		names.addAll(fields.keySet());
		if (filter != null && !filter.isEmpty()) {
			Set<String> wanted = new LinkedHashSet<>();
			for (String f : filter.split(",")) {
				if (f.startsWith("-")) {
					names.remove(f.substring(1));
				} else if (f.equals("*navigable")) {
					names.remove("comment");
				} else if (!f.startsWith("*")) {
					wanted.add(f);
				}
			}
			if (!wanted.isEmpty()) {
				names.retainAll(wanted);
			}
		}
		JSONObject f = new JSONObject();
		for (String name : names) {
			f.put(name, fieldJson(i, name));
		}
		// The issue object has only id, key and fields, without the self link and expand entry
		// that Jira adds to each issue it returns.
		return obj("id", i.id, "key", i.key, "fields", f);
	}

	private Object fieldJson(IssueData i, String name) throws JSONException {
		switch (name) {
		case "summary":
			return i.summary;
		case "issuetype":
			return named(i.type, issueTypes);
		case "project":
			return obj("id", PROJECT_ID, "key", PROJECT_KEY, "name", PROJECT_NAME);
		case "status":
			return named(i.status, statuses);
		case "priority":
			return named(i.priority, priorities);
		case "resolution":
			return named(i.resolution, resolutions);
		case "resolutiondate":
			return i.resolved == 0 ? JSONObject.NULL : date(i.resolved);
		case "created":
			return date(i.created);
		case "updated":
			return date(i.updated);
		case "assignee":
			return userJson(i.assignee);
		case "reporter":
			return userJson(i.reporter);
		case "components":
			JSONArray list = new JSONArray();
			for (Integer id : i.components) {
				list.put(obj("id", String.valueOf(id), "name", components.get(id)));
			}
			return list;
		case "timetracking":
			JSONObject tt = new JSONObject();
			time(tt, "originalEstimate", i.originalEstimate);
			time(tt, "remainingEstimate", i.remainingEstimate);
			time(tt, "timeSpent", i.timeSpent);
			return tt;
		case "comment":
			JSONArray comments = new JSONArray();
			for (int k = 0; k < i.comments.size(); k++) {
				Comment c = i.comments.get(k);
				// Comment ids count from 1 within each issue, unlike Jira, whose comment ids are
				// unique across all issues.
				comments.put(obj("id", String.valueOf(k + 1), "author", userJson(c.author), "body", c.body,
						"created", date(c.created)));
			}
			return obj("comments", comments, "total", i.comments.size(), "startAt", 0, "maxResults",
					i.comments.size());
		default:
			Field field = fields.get(name);
			Object v = i.custom.get(name);
			if (v == null) {
				return JSONObject.NULL;
			}
			if (field.type.equals("option")) {
				return obj("id", v, "value", field.options.get(v));
			}
			return field.type.equals("user") ? userJson((String) v) : v;
		}
	}

	private static void time(JSONObject tt, String name, Integer seconds) throws JSONException {
		if (seconds != null) {
			tt.put(name, durationText(seconds));
			tt.put(name + "Seconds", seconds.intValue());
		}
	}

	static Object named(String id, Map<String, String> names) throws JSONException {
		return id == null ? JSONObject.NULL : obj("id", id, "name", names.get(id));
	}

	Object userJson(String accountId) throws JSONException {
		Account a = accountId == null ? null : accounts.get(accountId);
		return a == null ? JSONObject.NULL : userJson(a);
	}

	static JSONObject userJson(Account a) throws JSONException {
		// A user carries only these four keys, without the self link and avatar URLs that Jira
		// includes for each user.
		return obj("accountId", a.accountId, "displayName", a.displayName, "emailAddress", a.email, "active",
				a.active);
	}

	/** The field descriptions of editmeta and createmeta: option fields and components with allowed values. */
	JSONObject fieldMeta(Collection<String> systemFields) throws JSONException {
		JSONObject meta = new JSONObject();
		for (String name : systemFields) {
			// System fields get no schema entry here, while Jira describes system fields with a
			// schema as well.
			JSONObject m = obj("required", name.equals("summary"), "name", SYSTEM_FIELDS.get(name));
			if (name.equals("components")) {
				m.put("allowedValues", list(components, "name"));
			} else if (name.equals("priority")) {
				m.put("allowedValues", list(priorities, "name"));
			}
			meta.put(name, m);
		}
		for (Field f : fields.values()) {
			JSONObject m = obj("required", false, "name", f.name, "schema", obj("type", f.type, "custom", f.id));
			if (!f.options.isEmpty()) {
				m.put("allowedValues", list(f.options, "value"));
			}
			meta.put(f.id, m);
		}
		return meta;
	}

	static JSONArray list(Map<?, String> idToName, String label) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<?, String> e : idToName.entrySet()) {
			a.put(obj("id", String.valueOf(e.getKey()), label, e.getValue()));
		}
		return a;
	}

	String date(long millis) {
		return DATE.format(Instant.ofEpochMilli(millis));
	}

	static JSONObject obj(Object... keyValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int k = 0; k < keyValues.length; k += 2) {
			o.put((String) keyValues[k], keyValues[k + 1]);
		}
		return o;
	}

	static Iterable<String> keys(JSONObject o) {
		List<String> list = new ArrayList<>();
		if (o != null) {
			for (Iterator<?> it = o.keys(); it.hasNext();) {
				list.add((String) it.next());
			}
		}
		return list;
	}

	private static Map<String, String> map(String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int k = 0; k < keyValues.length; k += 2) {
			m.put(keyValues[k], keyValues[k + 1]);
		}
		return m;
	}
}
