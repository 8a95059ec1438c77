/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The OQL subset the project sends, parsed and run over objects in memory:
 * <pre>
 *   select [distinct] (x | * | x.path) from x in Class | from Class [as] x  [where C] [order by x.path [asc|desc], ...]
 *   [where] C [order by ...]                      (extent filters and selections)
 *   C := C or C | C and C | not C | ( C ) | operand op operand
 *   op := = == != &lt;&gt; &lt; &lt;= &gt; &gt;= like like&lt;ci&gt;   (like: * or % any text, ? or _ one character)
 *   operand := this.path | x.path | path | "text" | 'text' | number | true | false | nil | null | $n
 * </pre>
 * A path names fields, following references (this.address.city). Parse errors are
 * IllegalArgumentExceptions, which the callers turn into their own exception types.
 */
final class Query {

	private interface Expr {
		Object value(Object obj, List<Object> params);
	}

	private interface Cond {
		boolean test(Object obj, List<Object> params);
	}

	private static final class Order {
		final Expr key;
		final boolean descending;

		Order(Expr key, boolean descending) {
			this.key = key;
			this.descending = descending;
		}
	}

	String className;
	private String variable;
	private Expr projection;
	private boolean distinct;
	private Cond where;
	private final List<Order> order = new ArrayList<>();

	private final List<String> tokens = new ArrayList<>();
	private int pos;

	private Query(String text) {
		tokenize(text == null ? "" : text);
	}

	/**
	 * Unlike OQL as the ODMG standard defines it, this stub parses only one range variable over
	 * one class extent, a projection that is a single field path, and paths made of field names
	 * read by reflection; several from items, method calls in paths, struct or aggregate
	 * expressions such as count, and group by are not understood here.
	 */
	static Query select(String text) {
		Query q = new Query(text);
		q.expect("select");
		q.distinct = q.accept("distinct");
		List<String> projected = new ArrayList<>();
		while (!q.peekIs("from")) {
			if (q.atEnd()) {
				throw new IllegalArgumentException("missing from: " + text);
			}
			projected.add(q.next());
		}
		q.expect("from");
		String first = q.next();
		if (q.accept("in")) {
			q.variable = first;
			q.className = q.qualifiedName();
		} else {
			q.pos--;
			q.className = q.qualifiedName();
			q.accept("as");
			if (!q.atEnd() && !q.peekIs("where") && !q.peekIs("order")) {
				q.variable = q.next();
			}
		}
		if (!(projected.isEmpty() || projected.size() == 1 && (projected.get(0).equals("*") || projected.get(0).equals(q.variable)))) {
			Query p = new Query(String.join("", projected));
			p.variable = q.variable;
			q.projection = p.operand();
		}
		q.tail(true);
		return q;
	}

	static Query where(String text) {
		Query q = new Query(text);
		q.tail(false);
		return q;
	}

	private void tail(boolean whereKeyword) {
		if (accept("where") || !whereKeyword && !atEnd() && !peekIs("order")) {
			where = or();
		}
		if (accept("order")) {
			expect("by");
			do {
				Expr key = operand();
				boolean desc = accept("desc");
				if (!desc) {
					accept("asc");
				}
				order.add(new Order(key, desc));
			} while (accept(","));
		}
		if (!atEnd()) {
			throw new IllegalArgumentException("unexpected '" + tokens.get(pos) + "' in query");
		}
	}

	/** Filters and orders the objects, then projects them. */
	List<Object> run(List<Object> objects, List<Object> params) {
		List<Object> out = new ArrayList<>();
		for (Object o : objects) {
			if (where == null || where.test(o, params)) {
				out.add(o);
			}
		}
		if (!order.isEmpty()) {
			out.sort((a, b) -> {
				for (Order ord : order) {
					int c = compare(ord.key.value(a, params), ord.key.value(b, params));
					if (c != 0) {
						return ord.descending ? -c : c;
					}
				}
				return 0;
			});
		}
		if (projection != null) {
			List<Object> values = new ArrayList<>();
			for (Object o : out) {
				values.add(projection.value(o, params));
			}
			out = values;
		}
		return distinct ? new ArrayList<>(new LinkedHashSet<>(out)) : out;
	}

	// ---- parsing

	private Cond or() {
		Cond left = and();
		while (accept("or")) {
			Cond l = left;
			Cond r = and();
			left = (o, p) -> l.test(o, p) || r.test(o, p);
		}
		return left;
	}

	private Cond and() {
		Cond left = unary();
		while (accept("and")) {
			Cond l = left;
			Cond r = unary();
			left = (o, p) -> l.test(o, p) && r.test(o, p);
		}
		return left;
	}

	private Cond unary() {
		if (accept("not")) {
			Cond c = unary();
			return (o, p) -> !c.test(o, p);
		}
		if (accept("(")) {
			Cond c = or();
			expect(")");
			return c;
		}
		Expr left = operand();
		String op = next().toLowerCase(Locale.ROOT);
		Expr right = operand();
		switch (op) {
		case "=":
		case "==":
			return (o, p) -> compare(left.value(o, p), right.value(o, p)) == 0;
		case "!=":
		case "<>":
			return (o, p) -> compare(left.value(o, p), right.value(o, p)) != 0;
		case "<":
			return relation(left, right, c -> c < 0);
		case "<=":
			return relation(left, right, c -> c <= 0);
		case ">":
			return relation(left, right, c -> c > 0);
		case ">=":
			return relation(left, right, c -> c >= 0);
		case "like":
		case "like<ci>":
			boolean ci = op.endsWith("<ci>");
			return (o, p) -> {
				Object v = left.value(o, p);
				Object pattern = right.value(o, p);
				return v != null && pattern != null && like(String.valueOf(pattern), ci).matcher(String.valueOf(v)).matches();
			};
		default:
			throw new IllegalArgumentException("unknown operator '" + op + "'");
		}
	}

	private Expr operand() {
		String t = next();
		char c = t.charAt(0);
		if (c == '"' || c == '\'') {
			String s = t.substring(1, t.length() - 1);
			return (o, p) -> s;
		}
		if (c == '-' && !atEnd() && Character.isDigit(tokens.get(pos).charAt(0))) {
			Number n = number(next());
			Number neg = n instanceof Long ? (Number) (-n.longValue()) : (Number) (-n.doubleValue());
			return (o, p) -> neg;
		}
		if (Character.isDigit(c)) {
			Number n = number(t);
			return (o, p) -> n;
		}
		if (c == '$') {
			int index = Integer.parseInt(t.substring(1)) - 1;
			return (o, p) -> {
				if (index < 0 || index >= p.size()) {
					throw new IllegalArgumentException("parameter " + t + " not bound");
				}
				return p.get(index);
			};
		}
		String lower = t.toLowerCase(Locale.ROOT);
		if (lower.equals("true") || lower.equals("false")) {
			Boolean b = Boolean.valueOf(lower);
			return (o, p) -> b;
		}
		if (lower.equals("nil") || lower.equals("null")) {
			return (o, p) -> null;
		}
		if (!Character.isJavaIdentifierStart(c)) {
			throw new IllegalArgumentException("unexpected '" + t + "' in query");
		}
		List<String> path = new ArrayList<>();
		if (!t.equals("this") && !t.equals(variable)) {
			path.add(t);
		}
		while (accept(".")) {
			path.add(next());
		}
		return (o, p) -> {
			Object v = o;
			for (String f : path) {
				if (v == null) {
					return null;
				}
				v = field(v, f);
			}
			return v;
		};
	}

	private String qualifiedName() {
		StringBuilder b = new StringBuilder(next());
		while (accept(".")) {
			b.append('.').append(next());
		}
		return b.toString();
	}

	private static Number number(String t) {
		return t.contains(".") ? (Number) Double.valueOf(t) : (Number) Long.valueOf(t);
	}

	private void tokenize(String s) {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"' || c == '\'') {
				int end = s.indexOf(c, i + 1);
				if (end < 0) {
					throw new IllegalArgumentException("unterminated text in query: " + s);
				}
				tokens.add(s.substring(i, end + 1));
				i = end + 1;
			} else if (Character.isDigit(c)) {
				int j = i;
				while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.' && j + 1 < s.length() && Character.isDigit(s.charAt(j + 1)))) {
					j++;
				}
				tokens.add(s.substring(i, j));
				i = j;
			} else if (Character.isJavaIdentifierStart(c)) {
				int j = i;
				while (j < s.length() && Character.isJavaIdentifierPart(s.charAt(j))) {
					j++;
				}
				String word = s.substring(i, j);
				if (word.equalsIgnoreCase("like") && s.regionMatches(true, j, "<ci>", 0, 4)) {
					word += "<ci>";
					j += 4;
				}
				tokens.add(word);
				i = j;
			} else {
				String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
				if (two.equals("==") || two.equals("!=") || two.equals("<>") || two.equals("<=") || two.equals(">=")) {
					tokens.add(two);
					i += 2;
				} else {
					tokens.add(String.valueOf(c));
					i++;
				}
			}
		}
	}

	private boolean atEnd() {
		return pos >= tokens.size();
	}

	private boolean peekIs(String word) {
		return !atEnd() && tokens.get(pos).equalsIgnoreCase(word);
	}

	private boolean accept(String word) {
		if (peekIs(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) {
		if (!accept(word)) {
			throw new IllegalArgumentException("expected '" + word + "'" + (atEnd() ? " at end" : " at '" + tokens.get(pos) + "'"));
		}
	}

	private String next() {
		if (atEnd()) {
			throw new IllegalArgumentException("query ends too early");
		}
		return tokens.get(pos++);
	}

	// ---- values

	static Object field(Object obj, String name) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException | RuntimeException e) {
				throw new POETRuntimeException("can not read " + name + " of " + obj.getClass().getName() + ": " + e);
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + obj.getClass().getName());
	}

	/** Order of two values: nulls first, numbers by value, comparables by compareTo, else by text. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		if (a.equals(b)) {
			return 0;
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	/** A relation that holds for no null value. */
	private static Cond relation(Expr left, Expr right, java.util.function.IntPredicate holds) {
		return (o, p) -> {
			Object a = left.value(o, p);
			Object b = right.value(o, p);
			return a != null && b != null && holds.test(compare(a, b));
		};
	}

	private static Pattern like(String pattern, boolean ci) {
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.toCharArray()) {
			if (ch == '*' || ch == '%') {
				re.append(".*");
			} else if (ch == '?' || ch == '_') {
				re.append('.');
			} else {
				re.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(re.toString(), ci ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL);
	}

}
