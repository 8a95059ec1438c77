/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.event;

import com.poet.odmg.Transaction;

import java.util.EventObject;

/** A transaction began, is verified before commit, committed, aborted or checkpointed. */
public class TransactionEvent extends EventObject {

	public TransactionEvent(Transaction transaction) {
		super(transaction);
	}

	public Transaction getTransaction() {
		return (Transaction) getSource();
	}
}
