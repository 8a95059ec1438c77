/*
 * Drives ItemManager, a ClassManager over Item objects, through its transaction life cycle on
 * named object databases. Covered are binding with and without names, indexed and filtered
 * extents, deletion, abort restoring state, nested levels, change listeners, shared read-only
 * transactions, write locks across threads, and the maintain pass with its log files under
 * Logs/Maintain. Each test opens a database name of its own, and ExtentManager is also used
 * directly on databases opened through DatabaseHolder. Log-file checks compare the files before
 * and after a pass, then delete the new log along with the directories it leaves empty.
 */
package com.id.shared.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.id.shared.app.persist.Item;
import com.poet.odmg.Database;
import com.poet.odmg.Extent;
import com.poet.odmg.NoSuchObjectException;
import com.poet.odmg.Transaction;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.odmg.LockNotGrantedException;

/**
 * A caller's ClassManager and ExtentManager on the object database.
 */
class ClassManagerTest {

	/** A caller's ExtentManager of Items. */
	static class ItemExtent extends ExtentManager<Item> {
		ItemExtent(Database db) {
			super(db);
		}
	}

	@Test
	void storesFindsCountsBindsAndDeletes() {
		ItemManager cm = new ItemManager("j34-store");
		Item a = new Item("a", 1);
		Item b = new Item("b", 5);
		cm.start();
		// bind without a name only stores a; b is also bound under "second" so getObjectByName can
		// find it.
		cm.bind(a);
		cm.bind(b, "second");
		cm.commit();

		cm.start();
		// A new transaction sees both committed Items.
		assertEquals(2, cm.getObjectCount());
		Extent byName = cm.getElements();
		// The two extents taken from getElements are independent: one is positioned by the name
		// index, the other is filtered by a condition that only b, of size 5, meets.
		byName.setIndex("NameIdx");
		assertTrue(byName.findKey("b"));
		assertSame(b, byName.current());
		Extent big = cm.getElements();
		big.setFilter("where this.size > 3");
		assertSame(b, big.next());
		assertFalse(big.hasNext());
		assertSame(b, cm.getObjectByName("second"));
		// An object id turned into a string and back gives the same instance.
		assertSame(a, cm.getObjectByString(cm.getObjectIDtoString(a)));
		// Binding another object under a name already in use throws, with a message starting with
		// message 21 of Messages.
		RuntimeException duplicate = assertThrows(RuntimeException.class, () -> cm.bind(new Item("c", 0), "second"));
		assertTrue(duplicate.getMessage().startsWith(Messages.get(21)));
		// The id string is taken before the delete, so that after the commit the lookup can show
		// the object is gone.
		String oidOfA = cm.getObjectIDtoString(a);
		cm.delete(a);
		cm.commit();

		cm.start();
		assertEquals(1, cm.getObjectCount());
		// A deleted object's id no longer resolves.
		assertThrows(NoSuchObjectException.class, () -> cm.getObjectByString(oidOfA));
		cm.abort();
		cm.close();
	}

	@Test
	void abortRestoresChangedObjectsAndDropsNewOnes() {
		ItemManager cm = new ItemManager("j34-abort");
		Item b = new Item("b", 5);
		cm.start();
		cm.bind(b, "kept");
		cm.commit();

		cm.start();
		((Item) cm.getObjectByName("kept")).size = 99;
		cm.bind(new Item("new", 1));
		assertEquals(2, cm.getObjectCount());
		cm.abort();

		cm.start();
		// Abort restores b's field in memory to its committed value, and the unsaved new Item is
		// dropped.
		assertEquals(5, b.size);
		assertEquals(1, cm.getObjectCount());
		cm.abort();
		cm.close();
	}

	@Test
	void nestedLevelNeedsRestoreOnAbortAndAbortsOnlyItsOwnChanges() {
		ItemManager cm = new ItemManager("j34-nested");
		Item b = new Item("b", 5);
		cm.start();
		// A plain start does not enable restoreOnAbort, and then begin, which opens a nested
		// level, is refused.
		assertThrows(IllegalStateException.class, cm::begin);
		cm.abort();

		Properties props = new Properties();
		props.setProperty("restoreOnAbort", "true");
		// Starting with restoreOnAbort set to "true" allows nested levels.
		cm.start("nested", props);
		cm.bind(b);
		b.size = 6;
		// begin opens level 2, and abort then undoes only what changed at that level: size goes
		// back from 7 to 6, its value at begin.
		assertTrue(cm.begin());
		assertEquals(2, cm.getTransactionLevel());
		b.size = 7;
		cm.abort();
		assertEquals(1, cm.getTransactionLevel());
		assertEquals(6, b.size);
		// The outer level still commits the bind made at level 1.
		cm.commit();
		cm.start();
		assertEquals(1, cm.getObjectCount());
		cm.abort();
		cm.close();
	}

	@Test
	void objectChangedListenerHearsOfChangesUntilItAsksToBeRemoved() {
		ItemManager cm = new ItemManager("j34-listener");
		List<Object> heard = new ArrayList<>();
		cm.registerObjectChangedListener(changed -> heard.add(changed));
		Item a = new Item("a", 1);
		Item b = new Item("b", 2);
		cm.start();
		cm.bind(a);
		cm.bind(b);
		cm.commit();
		// heard.add returns true, and after its first call the listener hears nothing more:
		// neither b nor the later change to b.
		assertEquals(List.of(a), heard);

		cm.start();
		cm.awake(b);
		b.size = 3;
		cm.commit();
		assertEquals(List.of(a), heard);
		cm.close();
	}

	@Test
	void readOnlyTransactionIsSharedByThreadsAndAborted() throws Exception {
		ItemManager cm = new ItemManager("j34-readonly");
		assertTrue(cm.startReadOnly(true));
		assertTrue(cm.isReadOnlyStarted());
		// A second manager on another thread, opening the same database, gets the same read-only
		// transaction that DatabaseHolder keeps as current for it.
		boolean sharedByOtherThread = CompletableFuture.supplyAsync(() -> {
			ItemManager other = new ItemManager("j34-readonly");
			try {
				return other.startReadOnly(true) && other.getTransaction() == DatabaseHolder.currentReadOnlyTransaction(other.getDatabase());
			} finally {
				other.close();
			}
		}).get();
		assertTrue(sharedByOtherThread);
		// abortReadOnly ends the shared transaction, after which isReadOnlyStarted reports false.
		assertTrue(cm.abortReadOnly());
		assertFalse(cm.isReadOnlyStarted());
		cm.close();
	}

	@Test
	void writeLockIsHeldAgainstAnotherThreadUntilTheTransactionEnds() throws Exception {
		ItemManager cm = new ItemManager("j34-lock");
		Item b = new Item("b", 5);
		cm.start();
		cm.bind(b);
		cm.commit();

		cm.start();
		// cm keeps the write lock on b until its transaction ends.
		assertTrue(cm.lock(b));
		CompletableFuture<List<Object>> other = CompletableFuture.supplyAsync(() -> {
			ItemManager second = new ItemManager("j34-lock");
			second.start();
			try {
				// In the other thread the lock call with mode WRITE and 0 answers false, while
				// plain lock(b) throws LockNotGrantedException, from which getObject recovers the
				// refused object.
				boolean granted = second.lock(b, Transaction.WRITE, 0);
				LockNotGrantedException refused = assertThrows(LockNotGrantedException.class, () -> second.lock(b));
				return Arrays.asList(granted, second.getObject(refused));
			} finally {
				second.abort();
				second.close();
			}
		});
		// get waits for the other thread, so cm holds its lock for the whole attempt.
		assertEquals(Arrays.asList(false, b), other.get());
		cm.abort();

		// After cm aborts, its lock is released and a new thread is granted one.
		boolean grantedAfterAbort = CompletableFuture.supplyAsync(() -> {
			ItemManager second = new ItemManager("j34-lock");
			second.start();
			try {
				return second.lock(b, Transaction.WRITE, 0);
			} finally {
				second.abort();
				second.close();
			}
		}).get();
		assertTrue(grantedAfterAbort);
		cm.close();
	}

	@Test
	void maintainPassRepairsObjectsAndWritesItsLog() throws IOException {
		ItemManager cm = new ItemManager("j34-maintain");
		Item broken = new Item("broken", -3);
		cm.start();
		cm.bind(new Item("fine", 2));
		cm.bind(broken);
		cm.commit();
		Path logs = Path.of("Logs", "Maintain");
		List<Path> before = logFiles(logs);

		Vector changed = cm.maintain(1);

		// maintain returns only the Item it changed: the negative size is set to 0 and the fine
		// Item is left out.
		assertEquals(List.of(broken), changed);
		assertEquals(0, broken.size);
		List<Path> written = logFiles(logs);
		// Removing the files that existed before leaves exactly the log written by this pass.
		written.removeAll(before);
		assertEquals(1, written.size());
		String log = Files.readString(written.get(0));
		assertTrue(log.contains("size of broken was -3"), log);
		assertTrue(log.contains("final committing ...OK!"), log);
		deleteUpTo(written.get(0), Path.of("Logs"));
		cm.close();
	}

	@Test
	void maintainRunsWhenItsLogCanNotBeOpened() throws IOException {
		ItemManager cm = new ItemManager("j34-maintain-nolog");
		Item broken = new Item("broken", -1);
		cm.start();
		cm.bind(broken);
		cm.commit();
		// a file where the log's directory would be
		Path blocker = Path.of("Logs", "Maintain", com.id.shared.io.ExtensionFileFilter.getDate4FilePath(new java.util.Date()).split("[/\\\\]")[0]);
		boolean made = !Files.exists(blocker);
		// assumeTrue skips the test when the path already exists, so files that exist beforehand
		// are never deleted.
		assumeTrue(made, blocker + " exists already");
		if (made) {
			Files.createDirectories(blocker.getParent());
			Files.createFile(blocker);
		}
		try {
			// maintain still repairs and returns the broken Item when its log cannot be opened.
			assertEquals(List.of(broken), cm.maintain(1));
		} finally {
			if (made) {
				deleteUpTo(blocker, Path.of("Logs"));
			}
			cm.close();
		}
	}

	@Test
	void extentManagerAddsFindsQueriesAndDeletes() {
		// ExtentManager works here without a ClassManager, on a database and transaction taken
		// from DatabaseHolder.
		Database db = DatabaseHolder.sharedInstance().open("j34-extentmanager");
		ItemExtent items = new ItemExtent(db);
		Transaction t = DatabaseHolder.sharedInstance().getNewTransaction(db, null);
		t.begin();
		Item x = new Item("x", 2);
		Item y = new Item("y", 7);
		Item z = new Item("z", 9);
		items.addAll(List.of(x, y, z).iterator());
		assertEquals(3, items.getObjectCount());
		assertSame(y, items.find("y", "nameIdx"));
		// find returns null when no object has the key in that index.
		assertNull(items.find("w", "nameIdx"));
		assertEquals(List.of(y, z), items.findAllByQueryFilter("this.size > 5"));
		// The query's "order by i.name desc" puts z before y, while the filter result keeps y
		// before z.
		assertEquals(List.of(z, y), items.query("select i from i in " + Item.class.getName() + " where i.size >= 7 order by i.name desc"));
		// A new Item with y's name but another size finds the stored y in the transaction cache.
		assertSame(y, items.searchInTransactionCache(new Item("y", 0)));
		items.delete(x);
		assertEquals(2, items.getObjectCount());
		t.commit();
		DatabaseHolder.sharedInstance().close(db);
	}

	/** Deletes the file and then its parent directories up to and including stop, while they are empty. */
	private static void deleteUpTo(Path file, Path stop) throws IOException {
		// The file goes first; the loop then climbs its parents while they are inside stop, and
		// ends at the first one that still holds anything.
		Files.delete(file);
		for (Path dir = file.getParent(); dir != null && dir.startsWith(stop); dir = dir.getParent()) {
			// The stream from Files.list holds the directory open, so try-with-resources closes it
			// before the delete.
			try (Stream<Path> rest = Files.list(dir)) {
				if (rest.findAny().isPresent()) {
					return;
				}
			}
			Files.delete(dir);
		}
	}

	@Test
	void extentManagerMaintainVisitsEachObjectOnceAcrossBlocks() throws IOException {
		Database db = openWith150Items("j34-extentmaintain");
		Map<Object, Integer> visits = new IdentityHashMap<>();
		// maintainInstance is overridden to count calls per object; IdentityHashMap keeps distinct
		// Items apart even if they compare equal.
		ExtentManager<Item> items = new ExtentManager<Item>(db) {
			@Override
			protected boolean maintainInstance(Item item, Formatter log, boolean accept) {
				visits.merge(item, 1, Integer::sum);
				return true;
			}
		};
		List<Path> before = logFiles(Path.of("Logs", "Maintain"));

		items.maintain(1, null, db);

		assertEquals(150, visits.size());
		// All 150 Items are visited, and each of them exactly once.
		assertEquals(Set.of(1), new HashSet<>(visits.values()));
		List<Path> written = logFiles(Path.of("Logs", "Maintain"));
		written.removeAll(before);
		deleteUpTo(written.get(0), Path.of("Logs"));
		DatabaseHolder.sharedInstance().close(db);
	}

	@Test
	void extentManagerMaintainMovesOnAfterABlockFails() throws IOException {
		Database db = openWith150Items("j34-extentmaintain-error");
		Map<Object, Integer> visits = new IdentityHashMap<>();
		ExtentManager<Item> items = new ExtentManager<Item>(db) {
			@Override
			protected boolean maintainInstance(Item item, Formatter log, boolean accept) {
				visits.merge(item, 1, Integer::sum);
				// The Item of size 5 throws, which makes its block fail.
				if (item.size == 5) {
					throw new IllegalStateException("item 5 can not be maintained");
				}
				return true;
			}
		};
		List<Path> before = logFiles(Path.of("Logs", "Maintain"));

		// The 30-second preemptive timeout makes a pass that hangs after the failure fail the test
		// rather than block it.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> items.maintain(1, null, db));

		assertEquals(Set.of(1), new HashSet<>(visits.values()));
		// The Item of size 149, the last one stored, is still reached, so the pass goes on after
		// the failed block.
		assertTrue(visits.keySet().stream().anyMatch(item -> ((Item) item).size == 149));
		List<Path> written = logFiles(Path.of("Logs", "Maintain"));
		written.removeAll(before);
		deleteUpTo(written.get(0), Path.of("Logs"));
		DatabaseHolder.sharedInstance().close(db);
	}

	/** Opens the database NAME holding the items item0 to item149, of sizes 0 to 149. */
	private static Database openWith150Items(String name) {
		Database db = DatabaseHolder.sharedInstance().open(name);
		// The Items are stored in a plain Transaction on the database, committed before the
		// database is returned.
		Transaction t = new Transaction(db);
		t.begin();
		for (int i = 0; i < 150; i++) {
			db.makePersistent(new Item("item" + i, i));
		}
		t.commit();
		return db;
	}

	private static List<Path> logFiles(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) {
			// A missing directory gives an empty, modifiable list, so callers can still call
			// removeAll on it.
			return new java.util.ArrayList<>();
		}
		try (Stream<Path> files = Files.walk(dir)) {
			// walk also enters subdirectories, and sorting gives the lists a stable order.
			return files.filter(Files::isRegularFile).sorted(Comparator.naturalOrder()).collect(Collectors.toList());
		}
	}
}
