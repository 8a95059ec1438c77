/*
 * Stand-in for Jira's JQL search (used by JiraStandIn): not the vendor's code; a small parser written for the queries
 * the client in com.id.shared.jira builds. Clauses on project, key/issuekey/id, status, priority, resolution,
 * issuetype/type, assignee, reporter (account id or currentUser()) and the dates created, updated, resolutiondate/
 * resolved ("yyyy-MM-dd[ HH:mm]", "yyyy/MM/dd[ HH:mm]", relative "-7d", "-2w", "-4h", "-30m", now()), summary ~ text;
 * operators = != > >= < <= ~ in, not in, is [not] EMPTY/null; AND, OR, NOT, parentheses; ORDER BY key, id, created,
 * updated, resolutiondate [ASC|DESC]. Without ORDER BY issues come in key order.
 */
package com.id.shared.jira.standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.id.shared.jira.standin.JiraData.Account;
import com.id.shared.jira.standin.JiraData.IssueData;
import com.id.shared.jira.standin.JiraData.Refusal;

/**
 * Tokenises the query in the constructor, then parses it by recursive descent (or, and, not,
 * clause) into the filter predicate and the order comparator. Fields outside FIELDS are refused
 * here, although Jira itself accepts others such as labels or component.
 */
final class Jql {
	private static final Pattern TOKEN = Pattern
			.compile("\\s*(\"[^\"]*\"|'[^']*'|!=|>=|<=|!~|[=<>~(),]|[^\\s\"'=!<>~(),]+)");
	private static final Set<String> FIELDS = Set.of("project", "key", "issuekey", "id", "status", "priority",
			"resolution", "issuetype", "type", "assignee", "reporter", "summary", "created", "updated",
			"resolutiondate", "resolved");
	private static final Pattern RELATIVE = Pattern.compile("([-+]?\\d+)([wdhm])");

	private final JiraData data;
	private final Account user;
	private final List<String> tokens = new ArrayList<>();
	private int pos;
	final Predicate<IssueData> filter;
	Comparator<IssueData> order = Comparator.comparingInt(IssueData::number);

	Jql(JiraData data, Account user, String jql) {
		this.data = data;
		this.user = user;
		Matcher m = TOKEN.matcher(jql);
		int end = 0;
		while (m.find() && m.start() == end) {
			tokens.add(m.group(1));
			end = m.end();
		}
		if (!jql.substring(end).isBlank()) {
			throw error("unexpected text at '" + jql.substring(end).trim() + "'");
		}
		filter = pos >= tokens.size() || peekWord("order") ? i -> true : or();
		if (accept("order")) {
			expect("by");
			order = null;
			do {
				Comparator<IssueData> c = orderField(next().toLowerCase(Locale.ROOT));
				if (accept("desc")) {
					c = c.reversed();
				} else {
					accept("asc");
				}
				order = order == null ? c : order.thenComparing(c);
			} while (accept(","));
		}
		if (pos < tokens.size()) {
			throw error("unexpected '" + tokens.get(pos) + "'");
		}
	}

	private Predicate<IssueData> or() {
		Predicate<IssueData> p = and();
		while (accept("or")) {
			p = p.or(and());
		}
		return p;
	}

	private Predicate<IssueData> and() {
		Predicate<IssueData> p = not();
		while (accept("and")) {
			p = p.and(not());
		}
		return p;
	}

	private Predicate<IssueData> not() {
		if (accept("not")) {
			return not().negate();
		}
		if (accept("(")) {
			Predicate<IssueData> p = or();
			expect(")");
			return p;
		}
		return clause();
	}

	private Predicate<IssueData> clause() {
		String field = next().toLowerCase(Locale.ROOT);
		if (!FIELDS.contains(field)) {
			throw error("Field '" + field + "' does not exist or you do not have permission to view it.");
		}
		String op = next().toLowerCase(Locale.ROOT);
		if (op.equals("is") && accept("not")) {
			op = "is not";
		} else if (op.equals("not")) {
			expect("in");
			op = "not in";
		}
		List<String> values = new ArrayList<>();
		if (op.endsWith("in")) {
			expect("(");
			do {
				values.add(value());
			} while (accept(","));
			expect(")");
		} else {
			values.add(value());
		}
		boolean date = isDate(field);
		if (op.startsWith("is")) {
			if (!values.get(0).equalsIgnoreCase("empty") && !values.get(0).equalsIgnoreCase("null")) {
				throw error("'" + op + "' needs EMPTY");
			}
			Predicate<IssueData> empty = i -> date ? dateOf(field, i) == 0 : refs(field, i) == null;
			return op.equals("is") ? empty : empty.negate();
		}
		String o = op;
		if (field.equals("summary") && (op.equals("~") || op.equals("!~"))) {
			String text = values.get(0).toLowerCase(Locale.ROOT);
			// Matching here is a case-insensitive substring test, unlike Jira, where ~ is a
			// word-based text search.
			Predicate<IssueData> p = i -> i.summary.toLowerCase(Locale.ROOT).contains(text);
			return op.equals("~") ? p : p.negate();
		}
		if (date || op.startsWith(">") || op.startsWith("<")) {
			if (!date && !field.equals("key") && !field.equals("issuekey") && !field.equals("id")) {
				throw error("The operator '" + op + "' is not supported by the '" + field + "' field.");
			}
			long limit = date ? date(values.get(0)) : Long.parseLong(values.get(0).replaceAll("^.*-", ""));
			return i -> {
				long v = date ? dateOf(field, i) : field.equals("id") ? Long.parseLong(i.id) : i.number();
				int cmp = Long.compare(v, limit);
				return v != 0 && (o.equals("=") ? cmp == 0 : o.equals("!=") ? cmp != 0 : o.equals(">") ? cmp > 0
						: o.equals(">=") ? cmp >= 0 : o.equals("<") ? cmp < 0 : o.equals("<=") && cmp <= 0);
			};
		}
		if (!op.equals("=") && !op.equals("!=") && !op.endsWith("in")) {
			throw error("The operator '" + op + "' is not supported by the '" + field + "' field.");
		}
		Predicate<IssueData> match = i -> {
			String[] refs = refs(field, i);
			for (String v : values) {
				String wanted = v.equalsIgnoreCase("currentuser()") ? user.accountId : v;
				for (String r : refs == null ? new String[0] : refs) {
					if (wanted.equalsIgnoreCase(r)) {
						return true;
					}
				}
			}
			return false;
		};
		boolean negated = op.startsWith("!") || op.startsWith("not");
		return negated ? i -> refs(field, i) != null && !match.test(i) : match;
	}

	/** The names by which a clause may name the issue's value of the field (id, key, name, ...), null if none. */
	private String[] refs(String field, IssueData i) {
		switch (field) {
		case "project":
			return new String[] { JiraData.PROJECT_ID, JiraData.PROJECT_KEY, JiraData.PROJECT_NAME };
		case "key":
		case "issuekey":
		case "id":
			return new String[] { i.key, i.id };
		case "status":
			return named(i.status, data.statuses);
		case "priority":
			return named(i.priority, data.priorities);
		case "resolution":
			return named(i.resolution, data.resolutions);
		case "issuetype":
		case "type":
			return named(i.type, data.issueTypes);
		case "assignee":
		case "reporter":
			Account a = data.accounts.get(field.equals("assignee") ? i.assignee : i.reporter);
			return a == null ? null : new String[] { a.accountId, a.email, a.displayName };
		default:
			return new String[] { i.summary };
		}
	}

	private static String[] named(String id, Map<String, String> names) {
		return id == null ? null : new String[] { id, names.get(id) };
	}

	private static boolean isDate(String field) {
		return field.equals("created") || field.equals("updated") || field.equals("resolutiondate")
				|| field.equals("resolved");
	}

	private static long dateOf(String field, IssueData i) {
		return field.equals("created") ? i.created : field.equals("updated") ? i.updated : i.resolved;
	}

	private Comparator<IssueData> orderField(String field) {
		switch (field) {
		case "key":
		case "issuekey":
		case "id":
			return Comparator.comparingInt(IssueData::number);
		case "created":
		case "updated":
		case "resolutiondate":
		case "resolved":
			return Comparator.comparingLong(i -> dateOf(field, i));
		default:
			// Jira can also sort by fields such as priority, status or summary; here only keys and
			// dates can be sorted, and any other field throws a 400 Refusal.
			throw error("Not able to sort using field '" + field + "'.");
		}
	}

	private long date(String value) {
		long now = System.currentTimeMillis();
		// Of Jira's date functions only now() is understood. Others, such as startOfDay(), fall
		// through to the parse below and are refused as invalid dates.
		if (value.equalsIgnoreCase("now()")) {
			return now;
		}
		Matcher m = RELATIVE.matcher(value);
		if (m.matches()) {
			long unit = Map.of("w", 604_800_000L, "d", 86_400_000L, "h", 3_600_000L, "m", 60_000L).get(m.group(2));
			return now + Long.parseLong(m.group(1)) * unit;
		}
		String v = value.replace('/', '-');
		try {
			LocalDateTime t = v.length() > 10 ? LocalDateTime.parse(v, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
					: LocalDate.parse(v).atStartOfDay();
			return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			throw error("Date value '" + value + "' is invalid.");
		}
	}

	private String value() {
		String v = next();
		if (v.startsWith("\"") || v.startsWith("'")) {
			return v.substring(1, v.length() - 1);
		}
		if (accept("(")) {
			expect(")");
			return v + "()";
		}
		return v;
	}

	private String next() {
		if (pos >= tokens.size()) {
			throw error("the query ends too early");
		}
		return tokens.get(pos++);
	}

	private boolean peekWord(String word) {
		return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
	}

	private boolean accept(String word) {
		if (peekWord(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) {
		if (!accept(word)) {
			throw error("expected '" + word + "'");
		}
	}

	private static Refusal error(String message) {
		return new Refusal(400, "Error in the JQL Query: " + message);
	}
}
