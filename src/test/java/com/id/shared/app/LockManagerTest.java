/*
 * Checks lockTxn and unlockTxn of LockManager on Items stored through ItemManager. A lock taken
 * with lockTxn comes with an open transaction and blocks the manager's own lock attempts until
 * unlockTxn closes it. A refused lock on several oids leaves none of them locked, and two read
 * locks on one oid are released one by one.
 */
package com.id.shared.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.app.persist.Item;
import com.poet.odmg.Transaction;

import org.junit.jupiter.api.Test;
import org.odmg.LockNotGrantedException;

/**
 * LockManager holds a lock in a transaction of its own thread until it is unlocked.
 */
class LockManagerTest {

	@Test
	void lockTxnHoldsTheLockUntilUnlockTxn() {
		ItemManager cm = new ItemManager("j35-lockmanager");
		Item item = new Item("locked", 1);
		cm.start();
		cm.bind(item);
		cm.commit();
		LockManager lm = cm.getLockManager();
		// LockManager addresses objects by the oid string from oid_of.
		String oid = lm.oid_of(item);

		Transaction txn = lm.lockTxn(oid, Transaction.WRITE);
		assertNotNull(txn);
		assertTrue(txn.isOpen());
		cm.start();
		// While lockTxn holds the write lock, lock with WRITE and 0 answers false rather than
		// throwing.
		assertFalse(cm.lock(item, Transaction.WRITE, 0));
		cm.abort();
		// A second write lockTxn on the same oid is refused with an exception.
		assertThrows(LockNotGrantedException.class, () -> lm.lockTxn(oid, Transaction.WRITE));

		lm.unlockTxn(oid, false);
		assertFalse(txn.isOpen());
		cm.start();
		assertTrue(cm.lock(item, Transaction.WRITE, 0));
		cm.abort();
		cm.close();
	}

	@Test
	void refusedLockTxnReleasesTheLocksItGot() {
		ItemManager cm = new ItemManager("j35-lockmanager-refused");
		Item a = new Item("a", 1);
		Item b = new Item("b", 2);
		cm.start();
		cm.bind(a);
		cm.bind(b);
		cm.commit();
		LockManager lm = cm.getLockManager();
		String oidA = lm.oid_of(a);
		String oidB = lm.oid_of(b);
		lm.lockTxn(oidA, Transaction.WRITE);
		// oidA is already held, so locking {oidB, oidA} fails at oidA; the lock on oidB, taken
		// first, must be released, as the following lockTxn on oidB shows.
		assertThrows(LockNotGrantedException.class, () -> lm.lockTxn(new String[] { oidB, oidA }, Transaction.WRITE));
		assertNotNull(lm.lockTxn(oidB, Transaction.WRITE));
		lm.unlockTxn(oidB, false);
		lm.unlockTxn(oidA, false);
		cm.close();
	}

	@Test
	void twoReadLocksOnTheSameOidAreBothReleased() {
		ItemManager cm = new ItemManager("j35-lockmanager-shared");
		Item item = new Item("shared", 1);
		cm.start();
		cm.bind(item);
		cm.commit();
		LockManager lm = cm.getLockManager();
		String oid = lm.oid_of(item);

		Transaction first = lm.lockTxn(oid, Transaction.READ);
		// READ locks are shared, so a second lockTxn on the same oid succeeds.
		Transaction second = lm.lockTxn(new String[] { oid }, Transaction.READ);
		lm.unlockTxn(oid, false);
		lm.unlockTxn(new String[] { oid }, false);
		assertFalse(first.isOpen());
		assertFalse(second.isOpen());
		cm.start();
		// A write lock is granted only because both read transactions were closed.
		assertTrue(cm.lock(item, Transaction.WRITE, 0));
		cm.abort();
		cm.close();
	}
}
