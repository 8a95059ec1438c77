package com.id.shared.templates;

import com.poet.odmg.Database;
import com.poet.odmg.Extent;
import com.poet.odmg.Transaction;

/**
 * Spezielle Template-Klasse, welche ein Extent iteriert und für jedes Extentobjekt die Methode doWithObject(K) des Callback
 * aufruft. Verwendungshinweis: Die Erstellung einer Instanz ist billig, da keine Datenstrukturen angelegt werden.
 * 
 * @param K
 *            Elementtyp, welcher per Session geholt werden soll.
 * 
 */
public class ExtentIterationTemplate<K> implements Template<ExtentIterationCallback<K>> {
	private Class<? extends K> extentClass;
	private Database database;

	private boolean commitTransactions = false;

	/**
	 * 
	 * @param extentClass
	 *            Des Objekttyps, welcher per Session geholt werden soll.
	 * @param database
	 *            Datenbank
	 */
	public ExtentIterationTemplate(Class<? extends K> extentClass, Database database) {
		this.extentClass = extentClass;
		this.database = database;
	}

	@Override
	public Object execute(ExtentIterationCallback<K> callback) throws RuntimeException {
		Transaction transaction = new Transaction(this.database);
		int step = 0;
		transaction.begin();
		Extent extent = getExtent();
		// The count comes from the first extent, before any object is handled.
		callback.iterationCount(extent.size());
		while (extent.hasNext()) {
			Object object = extent.next();
			callback.setStep(step + 1);
			try {
				callback.doWithObject((K) object);
				if (callback.isAborted()) {
					break;
				}
			} catch (RuntimeException e) {
				// A callback exception discards only the current batch. Batches of 200 that ended
				// earlier stay committed if commitTransactions is set.
				transaction.abort();
				throw e;
			}

			step++;

			// Every 200 objects the transaction is ended and restarted. The extent is then
			// reopened and advanced past the objects already handled, so after 400 objects it
			// skips 400.
			if (step % 200 == 0) {
				endTransaction(transaction);
				transaction.begin();
				extent = getExtent();
				extent.advance(step);
			}
		}
		endTransaction(transaction);
		return null;
	}

	private Extent getExtent() {
		return new Extent(this.database, this.extentClass);
	}

	private void endTransaction(Transaction transaction) {
		// By default every batch is aborted, so changes made in doWithObject are discarded unless
		// commitTransactions is true.
		if (this.commitTransactions) {
			transaction.commit();
		} else {
			transaction.abort();
		}
	}

	public boolean isCommitTransactions() {
		return this.commitTransactions;
	}

	public void setCommitTransactions(boolean commitTransactions) {
		this.commitTransactions = commitTransactions;
	}
}
