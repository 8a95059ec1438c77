/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The TransactionListeners of one database; the transactions of that database tell them. */
public class TransactionEventSupport {

	private final List<TransactionListener> listeners = new CopyOnWriteArrayList<>();

	public void addTransactionListener(TransactionListener listener) {
		listeners.add(listener);
	}

	public void removeTransactionListener(TransactionListener listener) {
		listeners.remove(listener);
	}

	/** The listeners at this moment, for the stand-in's transactions to notify. */
	public List<TransactionListener> getListeners() {
		return new ArrayList<>(listeners);
	}
}
