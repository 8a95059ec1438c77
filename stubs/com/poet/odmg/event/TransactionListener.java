/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.event;

import org.odmg.TransactionAbortedException;

/** Told about the life of the transactions of a database (outermost level only). */
public interface TransactionListener {

	void begun(TransactionEvent event);

	/** Before the changes are written; throwing aborts the transaction instead. */
	void verify(TransactionEvent event) throws TransactionAbortedException;

	void committed(TransactionEvent event);

	void commitFailed(TransactionEvent event);

	void aborted(TransactionEvent event);

	void checkpointed(TransactionEvent event);

	void checkpointFailed(TransactionEvent event);
}
