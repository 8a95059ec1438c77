/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import com.poet.odmg.event.PersistentObjectEventSupport;
import com.poet.odmg.event.TransactionEvent;
import com.poet.odmg.event.TransactionListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

import org.odmg.DatabaseClosedException;
import org.odmg.DatabaseIsReadOnlyException;
import org.odmg.LockNotGrantedException;
import org.odmg.ObjectNameNotFoundException;
import org.odmg.ObjectNameNotUniqueException;
import org.odmg.TransactionAbortedException;
import org.odmg.TransactionInProgressException;
import org.odmg.TransactionNotInProgressException;

/**
 * A transaction on one database. It is attached to the thread that creates it and to threads that
 * join it (a thread is attached to one transaction per database; join and leave are counted). begin
 * on an open transaction opens a nested level, which needs the property restoreOnAbort=true; commit
 * and abort close the innermost level. Changes are kept per level: inserted and deleted objects, names
 * bound and unbound, and the state of each object when the level first touched it (read through an
 * extent, a lookup, a retrieve, a resolve or a lock). The outermost commit writes them to the
 * database and drops the locks; an abort sets the touched objects back to their saved state and
 * forgets the inserted ones. Objects inserted by an open transaction are seen by that transaction only.
 */
public class Transaction implements org.odmg.Transaction {

	private static final Map<Thread, Transaction> CURRENT = Collections.synchronizedMap(new WeakHashMap<>());

	private static final class Level {
		final List<Object> inserted = new ArrayList<>();
		final List<Object> deleted = new ArrayList<>();
		final IdentityHashMap<Object, Object[]> saved = new IdentityHashMap<>();
		final Map<String, Object> bound = new LinkedHashMap<>();
		final Set<String> unbound = new HashSet<>();
	}

	private final Database database;
	private final Store store;
	private final Map<Thread, Integer> threads = new WeakHashMap<>();
	private final Deque<Level> levels = new ArrayDeque<>();
	private final PersistentObjectEventSupport objectEvents = new PersistentObjectEventSupport();
	private String name;
	private Properties properties;

	public Transaction(Database database) {
		if (database == null || !database.isOpen()) {
			throw new DatabaseClosedException("database not open");
		}
		this.database = database;
		this.store = database.store();
		this.name = "Transaction@" + Integer.toHexString(System.identityHashCode(this));
		attach(Thread.currentThread());
	}

	/** The transaction the current thread was last attached to, on any database. */
	static Transaction current() {
		return CURRENT.get(Thread.currentThread());
	}

	/** The current thread's open transaction on the store, or null. */
	static Transaction openOf(Store store) {
		synchronized (store) {
			Transaction t = store.attached.get(Thread.currentThread());
			return t != null && t.isOpen() ? t : null;
		}
	}

	static Transaction requireOpen(Store store) {
		Transaction t = openOf(store);
		if (t == null) {
			throw new TransactionNotInProgressException("no open transaction for thread " + Thread.currentThread().getName());
		}
		return t;
	}

	private void attach(Thread th) {
		synchronized (store) {
			Transaction old = store.attached.put(th, this);
			if (old != null && old != this) {
				synchronized (old.threads) {
					old.threads.remove(th);
				}
			}
			synchronized (threads) {
				threads.merge(th, 1, Integer::sum);
			}
		}
		CURRENT.put(th, this);
	}

	private boolean isAttached(Thread th) {
		synchronized (threads) {
			return threads.containsKey(th);
		}
	}

	@Override
	public void join() {
		attach(Thread.currentThread());
	}

	@Override
	public void leave() {
		Thread th = Thread.currentThread();
		synchronized (store) {
			synchronized (threads) {
				Integer n = threads.get(th);
				if (n == null) {
					return;
				}
				if (n > 1) {
					threads.put(th, n - 1);
					return;
				}
				threads.remove(th);
			}
			store.attached.remove(th, this);
		}
		CURRENT.remove(th, this);
	}

	public Thread[] getThreads() {
		synchronized (threads) {
			return threads.keySet().toArray(new Thread[0]);
		}
	}

	public Database getDatabase() {
		return database;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/** 0 when closed, 1 for the outermost level. */
	public synchronized int getLevel() {
		return levels.size();
	}

	@Override
	public synchronized boolean isOpen() {
		return !levels.isEmpty();
	}

	@Override
	public void begin() {
		boolean outermost;
		synchronized (this) {
			if (!database.isOpen()) {
				throw new DatabaseClosedException("database not open");
			}
			outermost = levels.isEmpty();
			if (!outermost && (properties == null || !"true".equalsIgnoreCase(properties.getProperty("restoreOnAbort")))) {
				throw new TransactionInProgressException("transaction already open; nesting needs restoreOnAbort=true");
			}
			Level level = new Level();
			// a nested level restores everything the transaction holds to its state now
			for (Level outer : levels) {
				for (Object o : outer.saved.keySet()) {
					level.saved.computeIfAbsent(o, Store::state);
				}
				for (Object o : outer.inserted) {
					level.saved.computeIfAbsent(o, Store::state);
				}
			}
			levels.push(level);
		}
		if (!isAttached(Thread.currentThread())) {
			attach(Thread.currentThread());
		}
		if (outermost) {
			for (TransactionListener l : database.events().getListeners()) {
				l.begun(new TransactionEvent(this));
			}
		}
	}

	@Override
	public void commit() {
		if (getLevel() > 1) {
			synchronized (this) {
				Level inner = levels.pop();
				Level outer = levels.peek();
				outer.inserted.addAll(inner.inserted);
				outer.deleted.addAll(inner.deleted);
				inner.saved.forEach(outer.saved::putIfAbsent);
				for (String n : inner.unbound) {
					outer.bound.remove(n);
					outer.unbound.add(n);
				}
				outer.bound.putAll(inner.bound);
			}
			return;
		}
		requireOpenHere();
		if (!verify()) {
			return;
		}
		synchronized (this) {
			write();
			levels.clear();
		}
		releaseLocks();
		for (TransactionListener l : database.events().getListeners()) {
			l.committed(new TransactionEvent(this));
		}
	}

	/** Writes the changes and keeps the transaction open with its locks. */
	@Override
	public void checkpoint() {
		requireOpenHere();
		try {
			if (!verify()) {
				return;
			}
		} catch (TransactionAbortedException e) {
			for (TransactionListener l : database.events().getListeners()) {
				l.checkpointFailed(new TransactionEvent(this));
			}
			throw e;
		}
		synchronized (this) {
			write();
			int n = levels.size();
			levels.clear();
			for (int i = 0; i < n; i++) {
				levels.push(new Level());
			}
		}
		for (TransactionListener l : database.events().getListeners()) {
			l.checkpointed(new TransactionEvent(this));
		}
	}

	/** Lets the listeners veto; a veto aborts the transaction and is rethrown. */
	private boolean verify() {
		try {
			for (TransactionListener l : database.events().getListeners()) {
				l.verify(new TransactionEvent(this));
			}
			return true;
		} catch (TransactionAbortedException e) {
			abort();
			for (TransactionListener l : database.events().getListeners()) {
				l.commitFailed(new TransactionEvent(this));
			}
			throw e;
		}
	}

	private void write() {
		synchronized (store) {
			for (Level level : levels) {
				for (Object o : level.inserted) {
					if (store.ids.containsKey(o)) {
						store.committed.put(o, Boolean.TRUE);
					}
				}
			}
			for (Level level : levels) {
				for (Object o : level.deleted) {
					store.dropId(o);
				}
			}
			for (Iterator<Level> it = levels.descendingIterator(); it.hasNext();) {
				Level level = it.next();
				for (String n : level.unbound) {
					store.names.remove(n);
				}
				store.names.putAll(level.bound);
			}
		}
	}

	@Override
	public void abort() {
		requireOpenHere();
		Level level;
		boolean outermost;
		synchronized (this) {
			level = levels.pop();
			outermost = levels.isEmpty();
		}
		undo(level);
		if (outermost) {
			releaseLocks();
			for (TransactionListener l : database.events().getListeners()) {
				l.aborted(new TransactionEvent(this));
			}
		}
	}

	private void undo(Level level) {
		level.saved.forEach(Store::restore);
		synchronized (store) {
			for (Object o : level.inserted) {
				store.dropId(o);
			}
		}
	}

	private void requireOpenHere() {
		if (!isOpen()) {
			throw new TransactionNotInProgressException("transaction " + name + " is not open");
		}
	}

	// ---- objects

	void makePersistent(Object obj) {
		requireOpenHere();
		if (database.isReadOnly()) {
			throw new DatabaseIsReadOnlyException(store.url + " is open read-only");
		}
		if (obj == null) {
			throw new ObjectNotPersistentException("null can not be made persistent");
		}
		if (Store.holding(obj, store) != null) {
			throw new ObjectNotPersistentException(obj + " belongs to another database");
		}
		synchronized (store) {
			if (store.ids.containsKey(obj)) {
				return;
			}
			store.assignId(obj);
		}
		synchronized (this) {
			levels.peek().inserted.add(obj);
		}
		lock(obj, WRITE);
	}

	void deletePersistent(Object obj) {
		requireOpenHere();
		if (database.isReadOnly()) {
			throw new DatabaseIsReadOnlyException(store.url + " is open read-only");
		}
		synchronized (store) {
			if (obj == null || !store.ids.containsKey(obj)) {
				throw new POETRuntimeException("object not assigned to a database");
			}
		}
		if (!sees(obj)) {
			throw new NoSuchObjectException("no object " + store.describe(obj));
		}
		lock(obj, WRITE);
		touch(obj);
		synchronized (this) {
			levels.peek().deleted.add(obj);
		}
	}

	/** Whether obj is in the database as this transaction sees it. */
	synchronized boolean sees(Object obj) {
		boolean inserted = false;
		for (Level level : levels) {
			if (level.deleted.contains(obj)) {
				return false;
			}
			inserted |= level.inserted.contains(obj);
		}
		synchronized (store) {
			return store.ids.containsKey(obj) && (inserted || store.committed.containsKey(obj));
		}
	}

	/** Saves the state of obj for this level, once. */
	void touch(Object obj) {
		synchronized (this) {
			Level level = levels.peek();
			if (level != null && !level.saved.containsKey(obj)) {
				synchronized (store) {
					if (!store.ids.containsKey(obj)) {
						return;
					}
				}
				level.saved.put(obj, Store.state(obj));
			}
		}
	}

	/** The objects this transaction sees, in id order. */
	List<Object> visibleObjects() {
		List<Object> all;
		synchronized (store) {
			all = new ArrayList<>(store.byNumber.values());
		}
		all.removeIf(o -> !sees(o));
		return all;
	}

	Object retrieve(ObjectId id) {
		Object obj = store.byId(id);
		if (obj == null || !sees(obj)) {
			throw new NoSuchObjectException("no object " + id + " in " + store.url);
		}
		touch(obj);
		return obj;
	}

	// ---- names

	/** Binds name to obj and makes obj persistent; a null name only makes it persistent. */
	public void bind(Object obj, String name) throws ObjectNameNotUniqueException {
		requireOpenHere();
		if (name != null && lookupOrNull(name) != null) {
			throw new ObjectNameNotUniqueException("name already bound: " + name);
		}
		makePersistent(obj);
		if (name != null) {
			synchronized (this) {
				levels.peek().unbound.remove(name);
				levels.peek().bound.put(name, obj);
			}
		}
	}

	public Object lookup(String name) throws ObjectNameNotFoundException {
		requireOpenHere();
		Object obj = lookupOrNull(name);
		if (obj == null) {
			throw new ObjectNameNotFoundException("no object named " + name);
		}
		touch(obj);
		return obj;
	}

	void unbind(String name) throws ObjectNameNotFoundException {
		requireOpenHere();
		if (lookupOrNull(name) == null) {
			throw new ObjectNameNotFoundException("no object named " + name);
		}
		synchronized (this) {
			levels.peek().bound.remove(name);
			levels.peek().unbound.add(name);
		}
	}

	private synchronized Object lookupOrNull(String name) {
		for (Level level : levels) {
			if (level.bound.containsKey(name)) {
				Object obj = level.bound.get(name);
				return sees(obj) ? obj : null;
			}
			if (level.unbound.contains(name)) {
				return null;
			}
		}
		Object obj;
		synchronized (store) {
			obj = store.names.get(name);
		}
		return obj != null && sees(obj) ? obj : null;
	}

	// ---- locks

	@Override
	public void lock(Object obj, int mode) throws LockNotGrantedException {
		if (!tryLock(obj, mode)) {
			throw new LockNotGrantedException("lock not granted on " + store.describe(obj) + " for " + name);
		}
	}

	@Override
	public boolean tryLock(Object obj, int mode) {
		requireOpenHere();
		synchronized (store) {
			Map<Transaction, Integer> holders = store.locks.computeIfAbsent(obj, k -> new HashMap<>());
			for (Map.Entry<Transaction, Integer> e : holders.entrySet()) {
				int held = e.getValue();
				if (e.getKey() != this && (mode == WRITE || held == WRITE || mode == UPGRADE && held == UPGRADE)) {
					return false;
				}
			}
			holders.merge(this, mode, Math::max);
		}
		touch(obj);
		return true;
	}

	private void releaseLocks() {
		synchronized (store) {
			for (Iterator<Map<Transaction, Integer>> it = store.locks.values().iterator(); it.hasNext();) {
				Map<Transaction, Integer> holders = it.next();
				holders.remove(this);
				if (holders.isEmpty()) {
					it.remove();
				}
			}
		}
	}

	// ---- what changed

	public synchronized Iterator getInsertedObjects() {
		List<Object> list = new ArrayList<>();
		for (Iterator<Level> it = levels.descendingIterator(); it.hasNext();) {
			for (Object o : it.next().inserted) {
				if (sees(o)) {
					list.add(o);
				}
			}
		}
		return list.iterator();
	}

	public synchronized Iterator getDeletedObjects() {
		List<Object> list = new ArrayList<>();
		for (Iterator<Level> it = levels.descendingIterator(); it.hasNext();) {
			list.addAll(it.next().deleted);
		}
		return list.iterator();
	}

	/** Objects read in this transaction whose state now differs from what they held when first read. */
	public synchronized Iterator getModifiedObjects() {
		IdentityHashMap<Object, Object[]> first = new IdentityHashMap<>();
		for (Iterator<Level> it = levels.descendingIterator(); it.hasNext();) {
			it.next().saved.forEach(first::putIfAbsent);
		}
		List<Object> list = new ArrayList<>();
		for (Iterator<Level> it = levels.descendingIterator(); it.hasNext();) {
			for (Object o : it.next().saved.keySet()) {
				Object[] state = first.remove(o);
				if (state != null && sees(o) && !isInserted(o) && Store.changed(o, state)) {
					list.add(o);
				}
			}
		}
		return list.iterator();
	}

	private boolean isInserted(Object o) {
		for (Level level : levels) {
			if (level.inserted.contains(o)) {
				return true;
			}
		}
		return false;
	}

	PersistentObjectEventSupport objectEvents() {
		return objectEvents;
	}

	/** The implementation this transaction runs on. */
	public Implementation _pt_getImplementation() {
		return new Implementation(this);
	}

	@Override
	public String toString() {
		return name + "[" + store.url + ", level " + getLevel() + "]";
	}
}
