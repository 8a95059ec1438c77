/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import com.poet.odmg.util.CollectionOfObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.odmg.TransactionNotInProgressException;

/**
 * All objects of a class (and its subclasses) in a database, as an open transaction sees them, in id
 * order or, after setIndex, in the order of an index. An index name names a field: "ProgramNameIdx"
 * (or "programName") is the index on field programName. The extent is a cursor: a new one stands
 * before the first object; next and previous move one step and return the object there, advance(n)
 * moves n steps, reset puts it on the first object, current returns the object under it. findKey
 * puts it on an object whose index key equals the key, or else on the last object with a smaller key.
 * The objects are read when first needed and again after setIndex or setFilter.
 */
public class Extent implements Iterator<Object> {

	private final Transaction transaction;
	private final String className;
	private Class<?> type;
	private String indexField;
	private Query filter;
	private List<Object> objects;
	private int pos = -1;

	public Extent(String className) {
		this(currentTransaction(), className);
	}

	public Extent(Database db, String className) {
		this(Transaction.requireOpen(db.store()), className);
	}

	public Extent(Database db, Class<?> type) {
		this(db, type.getName());
		this.type = type;
	}

	public Extent(Transaction transaction, String className) {
		if (transaction == null || !transaction.isOpen()) {
			throw new TransactionNotInProgressException("an extent needs an open transaction");
		}
		this.transaction = transaction;
		this.className = className;
		try {
			this.type = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException | RuntimeException e) {
			this.type = null;
		}
	}

	private static Transaction currentTransaction() {
		Transaction t = Transaction.current();
		if (t == null || !t.isOpen()) {
			throw new TransactionNotInProgressException("no open transaction for thread " + Thread.currentThread().getName());
		}
		return t;
	}

	public String getClassName() {
		return className;
	}

	private boolean isMember(Object o) {
		return type != null ? type.isInstance(o) : o.getClass().getName().equals(className) || o.getClass().getSimpleName().equals(className);
	}

	List<Object> all() {
		return new ArrayList<>(objects());
	}

	private List<Object> objects() {
		if (objects == null) {
			List<Object> list = new ArrayList<>();
			for (Object o : transaction.visibleObjects()) {
				if (isMember(o)) {
					list.add(o);
				}
			}
			if (filter != null) {
				list = filter.run(list, Collections.emptyList());
			}
			if (indexField != null) {
				list.sort((a, b) -> Query.compare(Query.field(a, indexField), Query.field(b, indexField)));
			}
			objects = list;
		}
		return objects;
	}

	private Object at(int index) {
		Object o = objects().get(index);
		transaction.touch(o);
		return o;
	}

	// ---- cursor

	public int size() {
		return objects().size();
	}

	@Override
	public boolean hasNext() {
		return pos + 1 < objects().size();
	}

	@Override
	public Object next() {
		if (pos + 1 >= objects().size()) {
			pos = objects().size();
			throw new NoSuchElementException("end of extent " + className);
		}
		return at(++pos);
	}

	public Object previous() {
		if (pos - 1 < 0) {
			pos = -1;
			throw new NoSuchElementException("start of extent " + className);
		}
		return at(--pos);
	}

	public Object current() {
		if (pos < 0 || pos >= objects().size()) {
			throw new NoSuchElementException("no current object in extent " + className);
		}
		return at(pos);
	}

	public void reset() {
		pos = 0;
	}

	public void advance(int steps) {
		pos = Math.max(-1, Math.min(objects().size(), pos + steps));
	}

	// ---- indexes

	public void setIndex(String indexName) {
		String field = indexName;
		if (field.endsWith("Idx")) {
			field = field.substring(0, field.length() - 3);
		}
		field = field.substring(0, 1).toLowerCase(Locale.ROOT) + field.substring(1);
		if (type != null && !hasField(type, field)) {
			throw new POETRuntimeException("no index " + indexName + " on " + className);
		}
		indexField = field;
		objects = null;
		pos = -1;
	}

	private static boolean hasField(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	private String requireIndex() {
		if (indexField == null) {
			throw new POETRuntimeException("no index set on extent " + className);
		}
		return indexField;
	}

	public boolean findKey(Object key) {
		String field = requireIndex();
		List<Object> list = objects();
		int i = 0;
		while (i < list.size() && Query.compare(Query.field(list.get(i), field), key) < 0) {
			i++;
		}
		if (i < list.size() && Query.compare(Query.field(list.get(i), field), key) == 0) {
			pos = i;
			return true;
		}
		pos = i - 1;
		return false;
	}

	/** The objects whose index key equals key, in index order (forward) or backwards. */
	public Iterator selectKey(Object key, boolean forward) {
		String field = requireIndex();
		List<Object> hits = new ArrayList<>();
		for (Object o : objects()) {
			if (Query.compare(Query.field(o, field), key) == 0) {
				transaction.touch(o);
				hits.add(o);
			}
		}
		if (!forward) {
			Collections.reverse(hits);
		}
		return hits.iterator();
	}

	// ---- queries

	/** Restricts the extent to the objects meeting a condition ("[where] this.f = ..."). */
	public void setFilter(String condition) {
		filter = condition == null || condition.trim().isEmpty() ? null : parse(condition);
		objects = null;
		pos = -1;
	}

	/** The objects of the extent meeting a condition, in the extent's order. */
	public Iterator select(String condition) {
		return query(condition).iterator();
	}

	/** The objects of the extent meeting a condition, ordered by its "order by" part if it has one. */
	public Collection query(String condition) {
		List<Object> hits = parse(condition).run(objects(), Collections.emptyList());
		hits.forEach(transaction::touch);
		return new CollectionOfObject(hits);
	}

	private static Query parse(String condition) {
		try {
			return Query.where(condition);
		} catch (IllegalArgumentException e) {
			throw new POETRuntimeException("invalid query: " + e.getMessage());
		}
	}
}
