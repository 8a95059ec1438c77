/*
 * Holds database object locks by giving each lock request its own worker thread that owns one
 * transaction and polls request flags every 10 ms. lockTxn starts the thread, waits until it is
 * ready, asks it to begin, waits, asks it to lock every oid, and waits again. If any lock failed,
 * the transaction is aborted and LockNotGrantedException is thrown; otherwise the thread is stored
 * in txnHash under its first oid and its transaction is returned. unlockTxn takes that thread back
 * out, asks it to commit or abort, waits for that step to finish, and then stops the thread.
 */
package com.id.shared.app;

import com.id.shared.BSleep;
import com.poet.odmg.Database;
import com.poet.odmg.ObjectId;
import com.poet.odmg.Transaction;

import java.util.Hashtable;

import org.odmg.LockNotGrantedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockManager {

	private Logger logger = LoggerFactory.getLogger(getClass());
	protected static boolean firstInit = true;
	protected Database db;
	/**
	 * Maps a first oid to the latest LockThread locked under it; earlier threads under the same
	 * oid stay reachable through previous.
	 */
	private Hashtable txnHash = null;

	/**
	 * Each request setter (begin, abort, commit, lock) clears ready; the run loop performs the
	 * step, clears the request and sets ready again, so a caller learns that a step finished by
	 * waiting for ready.
	 */
	public static class LockThread extends Thread {

		private boolean locked = false;
		private boolean killed = false;
		private boolean aborted = false;
		private boolean committed = false;
		private boolean beginned = false;
		private boolean ready = false;
		private boolean dolock = false;
		private boolean failed = false;
		private Object syncDummy = null;

		private Database db;
		private Transaction txn = null;
		private Hashtable txnHash = null;
		private String[] oids = null;
		private int lockmode;
		/** The lock thread stored before this one under the same first oid, or null. */
		private LockThread previous = null;
	
		public LockThread(Database db, String oid, int lockmode) {
			this.db = db;
			oids = new String[1];
			oids[0] = oid;
			this.lockmode = lockmode;
			this.syncDummy = new Object();
		}
	
		public LockThread(Database db, String[] oids, int lockmode) {
			this.db = db;
			this.oids = oids;
			this.lockmode = lockmode;
			this.syncDummy = new Object();
		}
	
		public String getFirstOID() {
			synchronized(syncDummy) {
				return oids[0];
			}
		}

		public Transaction getTransaction() {
			synchronized(syncDummy) {
				return txn;
			}
		}

		public boolean isReady() {
			synchronized(syncDummy) {
				return ready;
			}
		}

		private void setReady(boolean b) {
			synchronized(syncDummy) {
				ready = b;
			}
		}

		public void setKilled(boolean b) {
			synchronized(syncDummy) {
				killed = b;
				ready = false;
			}
		}

		public boolean isKilled() {
			synchronized(syncDummy) {
				return killed;
			}
		}

		public void setAborted(boolean b) {
			synchronized(syncDummy) {
				aborted = b;
				ready = false;
			}
		}

		public boolean isAborted() {
			synchronized(syncDummy) {
				return aborted;
			}
		}

		public void setCommitted(boolean b) {
			synchronized(syncDummy) {
				committed = b;
				ready = false;
			}
		}

		public boolean isCommitted() {
			synchronized(syncDummy) {
				return committed;
			}
		}

		public void setBeginned(boolean b) {
			synchronized(syncDummy) {
				beginned = b;
				ready = false;
			}
		}

		public boolean isBeginned() {
			synchronized(syncDummy) {
				return beginned;
			}
		}

		public void doLock() {
			synchronized(syncDummy) {
				dolock = true;
				ready = false;
			}
		}

		private boolean isDoingLock() {
			synchronized(syncDummy) {
				return dolock;
			}
		}

		public boolean isFailed() {
			synchronized(syncDummy) {
				return failed;
			}
		}

		private void setFailed(boolean f) {
			synchronized(syncDummy) {
				failed = f;
			}
		}
	
		/** Runs one transaction step; a runtime exception marks it failed instead of ending the thread. */
		private void runStep(Runnable step) {
			try {
				step.run();
				setFailed(false);
			} catch (RuntimeException e) {
				e.printStackTrace();
				setFailed(true);
			}
		}
	
		public void run() {
	
			txn = new Transaction(db);
			// Set without syncDummy; lockExec's first wait loop only needs to see it become true
			// once the transaction exists.
			ready = true;
			do {
	
				// Within one pass the checks run in the order begin, abort, commit, lock, and each
				// request flag is cleared after its step, so every request runs exactly once.
				if (isBeginned()) {
					runStep(txn::begin);
					setBeginned(false);
					setReady(true);
				}
	
				if (isAborted()) {
					runStep(txn::abort);
					setAborted(false);
					setReady(true);
				}
	
				if (isCommitted()) {
					runStep(txn::commit);
					setCommitted(false);
					setReady(true);
				}
				
				// failed is reset and then set by any oid whose retrieve or lock throws, while the
				// remaining oids are still tried; with three oids where the second is refused, the
				// third is still locked and failed stays true.
				if (isDoingLock()) {
					setFailed(false);
					for (int i=0; i<oids.length; i++) {
						try {	
							Object dbObj = DatabaseHolder.sharedInstance().retrieve(ObjectId.make(oids[i]), txn);
							txn.lock(dbObj, lockmode);
						} catch (LockNotGrantedException e) {
							setFailed(true);
						} catch (Exception e) {
							e.printStackTrace();
							setFailed(true);
						}
					}
					// dolock and ready change together under the monitor, so a caller can never
					// see ready while the lock request is still pending.
					synchronized(syncDummy) {
						dolock = false;
						ready = true;
					}
				}
	
				// The loop ends only after setKilled(true), at the end of the current pass.
				BSleep.doSleep(10);
				
			} while (! isKilled());
	
		}
	
	}

	public LockManager() {
		this(Database.current());
	}

	public LockManager(Database db) {
		try {
			this.db = db;
			txnHash = new Hashtable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the oid as a string, or null for a null object or when no ObjectId is found.
	 */
	public String oid_of(Object object) {
		if (object != null) {
			ObjectId oid = DatabaseHolder.sharedInstance().getObjectId(object);
			if (oid != null) {
				return oid.toString();
			}
		}
		return null;
	}

	private Transaction lockExec(LockThread t) throws LockNotGrantedException {

		t.start();

		do {

			BSleep.doSleep(10);

		} while (! t.isReady());

		// setBeginned clears ready, so the next loop waits until the begin has run.
		t.setBeginned(true);

		do {

			BSleep.doSleep(10);

		} while (! t.isReady());

		// so, an nun fail-safe einen Lock anfordern
		t.doLock();

		do {

			BSleep.doSleep(10);

		} while (! t.isReady());
		
		// On failure the transaction is aborted and the thread ends; it is not stored in txnHash.
		if (t.isFailed()) {
			System.out.println("Lock Not Granted => LockThread dies");
			unlockExec(t, false);
			throw new LockNotGrantedException();
		}
	
		String oid = t.getFirstOID();

		if (txnHash == null) {
			throw new IllegalStateException("txnHash ist null");
		}
		else {
			// Stored only under the first oid, which unlockTxn with an array also looks up.
			// Locking the same first oid again keeps the earlier entry behind the new one.
			t.previous = (LockThread)txnHash.put(oid, t);
		}

		return t.getTransaction();
	}

	/**
	 * Requests commit or abort, waits until the thread has run it, and then kills the thread; the
	 * transaction is never left open once the thread ends.
	 */
	private void unlockExec(LockThread t, boolean commit) {

		if (commit) {
			t.setCommitted(true);
		}
		else {
			t.setAborted(true);
		}

		do {

			BSleep.doSleep(10);

		} while (! t.isReady());

		t.setKilled(true);
	}

	public Transaction lockTxn(String oid, int lockmode) throws LockNotGrantedException {

		// lock which means to prevent others from getting locked
		if (oid != null) {
			// A null oid is rejected here, while the array overload passes its oids on unchecked.
			return lockExec(new LockThread(db, oid, lockmode));
		}
		else {
			throw new IllegalArgumentException("null als oid geht nicht.");
		}
	}

	public Transaction lockTxn(String[] oids, int lockmode) throws LockNotGrantedException {
		return lockExec(new LockThread(db, oids, lockmode));
	}

	/**
	 * Removes the latest lock thread stored under oid; the one stored before it under the same oid,
	 * if any, takes its place.
	 */
	private LockThread removeLockThread(String oid) {
		synchronized (txnHash) {
			LockThread t = (LockThread)txnHash.remove(oid);
			if (t != null && t.previous != null) {
				txnHash.put(oid, t.previous);
			}
			return t;
		}
	}

	public void unlockTxn(String oid, boolean commit) {

		// get Txn from TXNs HashTable
		LockThread t = removeLockThread(oid);
		if (t != null) {
			unlockExec(t, commit);
		}
	}

	public void unlockTxn(String[] oids, boolean commit) {

		// get Txn from TXNs HashTable, stored under the first oid
		LockThread t = (oids != null && oids.length > 0) ? removeLockThread(oids[0]) : null;
		if (t != null) {
			unlockExec(t, commit);
		}
	}

}
