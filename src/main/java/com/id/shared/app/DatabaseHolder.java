package com.id.shared.app;

import com.id.shared.BStringList;
import com.poet.odmg.Database;
import com.poet.odmg.EventServices;
import com.poet.odmg.ObjectId;
import com.poet.odmg.ObjectServices;
import com.poet.odmg.Transaction;
import com.poet.odmg.event.TransactionEvent;
import com.poet.odmg.event.TransactionListenerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

import org.odmg.ODMGException;

/**
 * Registry of the open databases (one Database per name, opened once and closed with the last close)
 * and of the transactions begun on them, so that each thread finds the transaction it is attached to.
 */
public class DatabaseHolder {

	private static final DatabaseHolder SHARED = new DatabaseHolder();

	private final Map<String, Database> databases = new LinkedHashMap<>();
	private final Map<Database, Integer> openCounts = new HashMap<>();
	private final Map<Database, Set<Transaction>> transactions = new WeakHashMap<>();
	private final Map<Database, ThreadSharedReadOnlyTransaction> readOnlyTransactions = new WeakHashMap<>();

	public static DatabaseHolder sharedInstance() {
		return SHARED;
	}

	/**
	 * Opens the database of that name for reading and writing, or counts one more user of the already
	 * open one.
	 */
	public synchronized Database open(String name) throws RuntimeException {
		Database db = databases.get(name);
		if (db == null) {
			db = new Database();
			try {
				db.open(name, Database.OPEN_READ_WRITE);
			} catch (ODMGException e) {
				throw new RuntimeException("Could not open database " + name + ": " + e.getMessage(), e);
			}
			// transactions begun without this holder are found as well
			EventServices.getTransactionEventSupport(db).addTransactionListener(new TransactionListenerAdapter() {
				@Override
				public void begun(TransactionEvent event) {
					register(event.getTransaction());
				}
			});
			databases.put(name, db);
		}
		openCounts.merge(db, 1, Integer::sum);
		return db;
	}

	/**
	 * Closes the database when the last of those who opened it closes it.
	 */
	public synchronized void close(Database db) throws RuntimeException {
		Integer count = openCounts.get(db);
		if (count == null) {
			return;
		}
		if (count > 1) {
			openCounts.put(db, count - 1);
			return;
		}
		openCounts.remove(db);
		databases.values().remove(db);
		transactions.remove(db);
		readOnlyTransactions.remove(db);
		try {
			db.close();
		} catch (ODMGException e) {
			throw new RuntimeException("Could not close database " + db + ": " + e.getMessage(), e);
		}
	}

	private synchronized void register(Transaction t) {
		transactions.computeIfAbsent(t.getDatabase(), k -> Collections.newSetFromMap(new WeakHashMap<>())).add(t);
	}

	private synchronized List<Transaction> transactionsOf(Database db) {
		Set<Transaction> set = transactions.get(db);
		return set == null ? Collections.emptyList() : new ArrayList<>(set);
	}

	private static boolean isAttached(Transaction t) {
		return Arrays.asList(t.getThreads()).contains(Thread.currentThread());
	}

	/**
	 * @return a new transaction on db (not yet begun), attached to the calling thread
	 */
	public Transaction getNewTransaction(Database db, Properties props) {
		Transaction t = new Transaction(db);
		if (props != null) {
			t.setProperties(props);
		}
		register(t);
		return t;
	}

	/**
	 * @return the transaction the calling thread is attached to on db (open or not), null if none
	 */
	public static Transaction currentTransaction(Database db) {
		if (db == null) {
			return null;
		}
		for (Transaction t : SHARED.transactionsOf(db)) {
			if (isAttached(t)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * @return the calling thread's transaction on any open database, an open one first
	 */
	public static Transaction currentTransaction() {
		Transaction found = null;
		for (Database db : SHARED.openDatabases()) {
			Transaction t = currentTransaction(db);
			if (t != null && (found == null || t.isOpen() && !found.isOpen())) {
				found = t;
			}
		}
		return found;
	}

	private synchronized List<Database> openDatabases() {
		return new ArrayList<>(databases.values());
	}

	/**
	 * @return an open transaction on db that other threads run and the calling thread is not attached to
	 */
	public static Transaction getOpenThreadExternalTransaction(Database db) {
		for (Transaction t : SHARED.transactionsOf(db)) {
			if (t.isOpen() && !isAttached(t)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * @return the thread-shared read-only transaction on db if the calling thread takes part in it
	 */
	public static org.odmg.Transaction currentReadOnlyTransaction(Database db) {
		ThreadSharedReadOnlyTransaction ro;
		synchronized (SHARED) {
			ro = SHARED.readOnlyTransactions.get(db);
		}
		Transaction t = ro == null ? null : ro.getTransaction();
		return t != null && isAttached(t) ? t : null;
	}

	public ObjectServices getObjectServices(Database db) {
		return new ObjectServices(db);
	}

	public synchronized ThreadSharedReadOnlyTransaction getThreadSharedReadOnlyTransactionImpl(Database db) {
		return readOnlyTransactions.computeIfAbsent(db, ThreadSharedReadOnlyTransaction::new);
	}

	/**
	 * Takes the persistent object into the calling thread's current transaction.
	 */
	public void awake(Object obj) {
		awake(obj, currentTransaction());
	}

	/**
	 * Takes the persistent object into the transaction, so that its changes are written (or undone) with
	 * it.
	 */
	public void awake(Object obj, Transaction transaction) {
		if (obj != null && transaction != null) {
			getObjectServices(transaction.getDatabase()).resolve(obj);
		}
	}

	public Object retrieve(ObjectId oid, Transaction transaction) {
		return getObjectServices(transaction.getDatabase()).retrieve(oid, transaction);
	}

	/**
	 * @return the id of a persistent object of one of the open databases, null for any other object
	 */
	public ObjectId getObjectId(Object obj) {
		for (Database db : openDatabases()) {
			ObjectId id = getObjectServices(db).getObjectId(obj);
			if (id != null) {
				return id;
			}
		}
		return null;
	}

	/**
	 * One read-only transaction per database that reading threads share: the first begin starts it,
	 * later ones attach their thread to it.
	 */
	public static class ThreadSharedReadOnlyTransaction {

		private final Database db;
		private Transaction transaction;

		ThreadSharedReadOnlyTransaction(Database db) {
			this.db = db;
		}

		/**
		 * @return the properties of a read-only transaction: reads take no locks
		 */
		public static Properties getReadOnlyTxnProps() {
			Properties props = new Properties();
			props.setProperty("readLockMode", "NONE");
			return props;
		}

		synchronized Transaction getTransaction() {
			return transaction;
		}

		/**
		 * Starts the shared transaction, or attaches the calling thread to the running one.
		 * @return null on success, otherwise the exception (also written to logBSL if given)
		 */
		public synchronized RuntimeException begin(BStringList logBSL) {
			try {
				if (transaction == null || !transaction.isOpen()) {
					transaction = sharedInstance().getNewTransaction(db, getReadOnlyTxnProps());
					transaction.setName("Thread-shared read-only transaction");
					transaction.begin();
				} else if (!isAttached(transaction)) {
					transaction.join();
				}
				return null;
			} catch (RuntimeException e) {
				if (logBSL != null) {
					logBSL.addSecure("Could not begin the thread-shared read-only transaction!");
					logBSL.addSecure("Exception: " + e);
				}
				return e;
			}
		}
	}
}
