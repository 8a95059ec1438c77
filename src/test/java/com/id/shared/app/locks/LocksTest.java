/*
 * Tests the static Locks registry, which records the session that holds each object key. A
 * compound key joined with | is granted whole or not at all. A registered LockHierarchy lets an
 * object lock reach its children, with keys built by a KeyGetter; the test Node class supplies
 * both. The registry is static and outlives each test, so releaseAll frees all three sessions'
 * locks after every test.
 */
package com.id.shared.app.locks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Session locks as a server service takes them: refused for other sessions, hierarchies,
 * expiry by the lock scan, and moving a session's locks by XML export/import.
 */
class LocksTest {

	private static final String S1 = "j35-s1", S2 = "j35-s2", S3 = "j35-s3";

	/** An object with children, locked under the key "Node-" + name. */
	public static class Node {
		private final String name;
		private final List<Node> children = new ArrayList<>();

		Node(String name, Node... children) {
			this.name = name;
			this.children.addAll(List.of(children));
		}
	}

	/**
	 * The key is built from the name alone, so two Nodes with the same name share one lock.
	 */
	private static final Locks.KeyGetter KEYS = o -> "Node-" + ((Node) o).name;

	/**
	 * Each hierarchy test registers this itself rather than relying on another test having run
	 * first.
	 */
	private static void registerNodeHierarchy() {
		Locks.registerLockHierarchy(new Locks.LockHierarchy() {
			@Override
			public Collection getChildren(Object parent) {
				return ((Node) parent).children;
			}

			@Override
			public Class getClazz() {
				return Node.class;
			}
		});
	}

	/**
	 * Clearing by session keeps a lock left behind by a failed assertion from refusing an acquire
	 * in a later test.
	 */
	@AfterEach
	void releaseAll() {
		for (String s : new String[] { S1, S2, S3 }) {
			Locks.releaseLocksForSessionid(s);
		}
	}

	@Test
	void sessionLocksAreRefusedToOtherSessionsUntilReleased() {
		assertTrue(Locks.acquireLock(S1, "K", "sig1"));
		// The holding session can acquire the same key again without being refused.
		assertTrue(Locks.acquireLock(S1, "K", "sig1"));
		assertFalse(Locks.acquireLock(S2, "K", "sig2"));
		// a compound key is granted whole or not at all
		assertFalse(Locks.acquireLock(S2, "L|K", "sig2"));
		// The refused compound request left no lock behind on L.
		assertFalse(Locks.hasLockNoSession("L"));
		assertTrue(Locks.hasLock(S1, "K"));
		assertFalse(Locks.hasLock(S2, "K"));
		assertEquals(S1, Locks.getSessionIdForLockedObjectKey("K"));

		// A release by a session that does not hold K is ignored.
		Locks.releaseLock(S2, "K");
		assertTrue(Locks.hasLock(S1, "K"));
		Locks.releaseLock(S1, "K");
		assertTrue(Locks.acquireLock(S2, "K", "sig2"));
		assertTrue(Locks.acquireLock(S2, "L|M", "sig2"));

		Locks.releaseLocksForSessionid(S2);
		for (String key : new String[] { "K", "L", "M" }) {
			assertFalse(Locks.hasLockNoSession(key));
		}
	}

	@Test
	void hierarchyLocksChildrenWithTheParent() {
		registerNodeHierarchy();
		Node leaf = new Node("leaf");
		Node child = new Node("child", leaf);
		Node parent = new Node("parent", child);

		// The last argument switches the hierarchy on, so the registered LockHierarchy walks from
		// parent to child to leaf and all three keys go to S1.
		assertTrue(Locks.acquireLock(S1, parent, "sig1", KEYS, Locks.DEFAULT_EXPIRE_TRESHOLD, true));
		assertTrue(Locks.hasLock(S1, "Node-child"));
		assertTrue(Locks.hasLock(S1, "Node-leaf"));
		assertFalse(Locks.acquireLock(S2, "Node-leaf", "sig2"));
		// a child is not let go on its own while its parent holds it
		Locks.releaseLock(S1, "Node-child");
		assertTrue(Locks.hasLock(S1, "Node-child"));

		Locks.releaseLock(S1, "Node-parent");
		assertFalse(Locks.hasLockNoSession("Node-child"));
		assertFalse(Locks.hasLockNoSession("Node-leaf"));

		// a child held by another session refuses the whole tree
		assertTrue(Locks.acquireLock(S2, "Node-leaf", "sig2"));
		// Trees are all or nothing as well: the failed acquire leaves no lock on the parent or on
		// the child that were free.
		assertFalse(Locks.acquireLock(S1, parent, "sig1", KEYS, Locks.DEFAULT_EXPIRE_TRESHOLD, true));
		assertFalse(Locks.hasLockNoSession("Node-parent"));
		assertFalse(Locks.hasLockNoSession("Node-child"));
		// without the hierarchy flag only the object itself is locked
		assertTrue(Locks.acquireLock(S1, parent, "sig1", KEYS, Locks.DEFAULT_EXPIRE_TRESHOLD, false));
		assertFalse(Locks.hasLockNoSession("Node-child"));
	}

	@Test
	void hierarchyWithABackReferenceAndASharedChildIsLocked() {
		registerNodeHierarchy();
		Node shared = new Node("shared", new Node("leaf"));
		Node child = new Node("child", shared);
		Node parent = new Node("parent", child, shared);
		// The back reference makes the graph cyclic, and shared can be reached twice; acquire must
		// still finish, and releasing the parent must free every node it reached.
		child.children.add(parent);

		assertTrue(Locks.acquireLock(S1, parent, "sig1", KEYS, Locks.DEFAULT_EXPIRE_TRESHOLD, true));
		assertTrue(Locks.hasLock(S1, "Node-leaf"));
		Locks.releaseLock(S1, "Node-parent");
		assertFalse(Locks.hasLockNoSession("Node-shared"));
		assertFalse(Locks.hasLockNoSession("Node-leaf"));
	}

	@Test
	void expiredLockIsTakenOverAfterTheScan() throws Exception {
		// The last argument is the expiry threshold; E's threshold of 1 has passed after the 20 ms
		// sleep, while F keeps the default and has not expired.
		assertTrue(Locks.acquireLock(S1, "E", "sig1", 1));
		assertTrue(Locks.acquireLock(S1, "F", "sig1", Locks.DEFAULT_EXPIRE_TRESHOLD));
		Thread.sleep(20);

		// the scan the server's timer runs every LOCK_SCAN_PERIOD
		Constructor<?> scan = Class.forName(Locks.class.getName() + "$LockScheduler").getDeclaredConstructor();
		scan.setAccessible(true);
		((Runnable) scan.newInstance()).run();

		// Expiry does not free E on its own; the scan removes it, and only then can S2 take it
		// over.
		assertFalse(Locks.hasLock(S1, "E"));
		assertTrue(Locks.acquireLock(S2, "E", "sig2"));
		assertTrue(Locks.hasLock(S1, "F"));
		assertFalse(Locks.acquireLock(S2, "F", "sig2"));
	}

	@Test
	void exportedLocksMoveToTheImportingSession() {
		assertTrue(Locks.acquireLock(S1, "A|B", "sig1"));
		assertTrue(Locks.acquireLock(S2, "C", "sig2"));
		// The export is non-null while S1 holds locks, and it carries the signature, which the
		// import keeps.
		String xml = Locks.exportLocksForSession(S1);
		assertNotNull(xml);

		Locks.importLocksForSession(xml, S2);
		assertTrue(Locks.hasLock(S2, "A"));
		assertTrue(Locks.hasLock(S2, "B"));
		assertFalse(Locks.hasLock(S1, "A"));
		// the import replaces what the session held before
		assertFalse(Locks.hasLockNoSession("C"));
		// The signature is still sig1 after the move and is looked up by the compound key under
		// which the lock was acquired.
		assertEquals("sig1", Locks.getSignature("A|B"));
		for (LockInfo info : Locks.getLockInfoForSessionId(S2)) {
			assertEquals(S2, info.getSessionId());
		}
		// Imported locks refuse other sessions just as acquired ones do.
		assertFalse(Locks.acquireLock(S3, "B", "sig3"));
	}
}
