/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Object operations on one database. */
public class ObjectServices {

	private final Database database;

	public ObjectServices(Database database) {
		this.database = database;
	}

	/** The object with this id as the transaction sees it; NoSuchObjectException if there is none. */
	public Object retrieve(ObjectId id, Transaction transaction) {
		if (transaction == null || !transaction.isOpen()) {
			throw new org.odmg.TransactionNotInProgressException("retrieve needs an open transaction");
		}
		return transaction.retrieve(id);
	}

	/** The id of a persistent object of this database, null for any other object. */
	public ObjectId getObjectId(Object object) {
		Store store = database.store();
		synchronized (store) {
			return store.ids.get(object);
		}
	}

	/** Reads the object into the current thread's open transaction, so that an abort restores it. */
	public void resolve(Object object) {
		Transaction t = Transaction.openOf(database.store());
		if (t != null && object != null) {
			t.touch(object);
		}
	}

	public void delete(Object object) {
		database.deletePersistent(object);
	}

	public void deleteAll(Iterator objects) {
		List<Object> all = new ArrayList<>();
		objects.forEachRemaining(all::add);
		for (Object o : all) {
			delete(o);
		}
	}
}
