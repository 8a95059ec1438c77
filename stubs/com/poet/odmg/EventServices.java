/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import com.poet.odmg.event.PersistentObjectEventSupport;
import com.poet.odmg.event.TransactionEventSupport;

/** Where listeners are registered: per database for transactions, per transaction for its objects. */
public final class EventServices {

	private EventServices() {
	}

	public static TransactionEventSupport getTransactionEventSupport(Database db) {
		return db == null ? null : db.events();
	}

	public static PersistentObjectEventSupport getPersistentObjectEventSupport(Transaction transaction) {
		return transaction == null ? null : transaction.objectEvents();
	}
}
