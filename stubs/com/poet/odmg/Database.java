/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import com.poet.odmg.event.TransactionEventSupport;

import org.odmg.DatabaseClosedException;
import org.odmg.DatabaseNotFoundException;
import org.odmg.DatabaseOpenException;
import org.odmg.ODMGException;
import org.odmg.ObjectNameNotFoundException;
import org.odmg.ObjectNameNotUniqueException;

/**
 * A database held in memory for the life of the JVM under the name it is opened with; Database objects
 * opened on the same name share the contents. Object and name operations go to the current thread's
 * open transaction on this database.
 */
public class Database implements org.odmg.Database {

	private static volatile Database lastOpened;

	private volatile Store store;
	private volatile int accessMode = NOT_OPEN;
	private final TransactionEventSupport events = new TransactionEventSupport();

	/** The database of the current thread's transaction, else the one opened last. */
	public static Database current() {
		Transaction t = Transaction.current();
		return t != null ? t.getDatabase() : lastOpened;
	}

	@Override
	public void open(String name, int accessMode) throws ODMGException {
		if (isOpen()) {
			throw new DatabaseOpenException(getURL() + " is already open");
		}
		if (name == null || name.trim().isEmpty()) {
			throw new DatabaseNotFoundException("no database name given");
		}
		this.store = Store.named(name);
		this.accessMode = accessMode == NOT_OPEN ? OPEN_READ_WRITE : accessMode;
		lastOpened = this;
	}

	@Override
	public void close() throws ODMGException {
		if (!isOpen()) {
			throw new DatabaseClosedException("database not open");
		}
		accessMode = NOT_OPEN;
		if (lastOpened == this) {
			lastOpened = null;
		}
	}

	/** The name it was opened with. */
	public String getURL() {
		return store == null ? null : store.url;
	}

	boolean isOpen() {
		return accessMode != NOT_OPEN;
	}

	boolean isReadOnly() {
		return accessMode == OPEN_READ_ONLY;
	}

	Store store() {
		if (!isOpen()) {
			throw new DatabaseClosedException("database not open");
		}
		return store;
	}

	TransactionEventSupport events() {
		return events;
	}

	@Override
	public void makePersistent(Object object) {
		Transaction.requireOpen(store()).makePersistent(object);
	}

	@Override
	public void deletePersistent(Object object) {
		Transaction.requireOpen(store()).deletePersistent(object);
	}

	@Override
	public void bind(Object object, String name) throws ObjectNameNotUniqueException {
		Transaction.requireOpen(store()).bind(object, name);
	}

	@Override
	public Object lookup(String name) throws ObjectNameNotFoundException {
		return Transaction.requireOpen(store()).lookup(name);
	}

	@Override
	public void unbind(String name) throws ObjectNameNotFoundException {
		Transaction.requireOpen(store()).unbind(name);
	}

	@Override
	public String toString() {
		return "Database[" + (store == null ? "-" : store.url) + (isOpen() ? "" : ", closed") + "]";
	}
}
