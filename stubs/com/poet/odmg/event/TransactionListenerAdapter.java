/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.event;

import org.odmg.TransactionAbortedException;

/** TransactionListener doing nothing, to extend. */
public class TransactionListenerAdapter implements TransactionListener {

	@Override
	public void begun(TransactionEvent event) {
	}

	@Override
	public void verify(TransactionEvent event) throws TransactionAbortedException {
	}

	@Override
	public void committed(TransactionEvent event) {
	}

	@Override
	public void commitFailed(TransactionEvent event) {
	}

	@Override
	public void aborted(TransactionEvent event) {
	}

	@Override
	public void checkpointed(TransactionEvent event) {
	}

	@Override
	public void checkpointFailed(TransactionEvent event) {
	}
}
