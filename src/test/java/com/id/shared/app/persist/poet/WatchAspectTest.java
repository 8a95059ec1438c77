/*
 * Tests the load-time woven WatchedItemAspect on WatchedItem, whose owner field carries @Watch,
 * and the comparison of the log events it creates. The first test captures System.out while a
 * WatchedItem is made persistent and changed inside a transaction that is then aborted. It expects
 * one report for the write after construction and none for the constructor's own assignment.
 */
package com.id.shared.app.persist.poet;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.app.DatabaseHolder;
import com.id.shared.log.event.PersistentModificationLogEvent;
import com.id.shared.log.event.PersistentModificationLogEventImpl;
import com.poet.odmg.Database;
import com.poet.odmg.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * A caller's concrete watch aspect, woven at load time, reports writes to @Watch fields.
 */
class WatchAspectTest {

	@Test
	void reportsWritesToWatchedFieldsOutsideConstruction() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Database db = DatabaseHolder.sharedInstance().open("j51-watch");
			Transaction t = new Transaction(db);
			t.begin();
			WatchedItem item = new WatchedItem();
			db.makePersistent(item);
			item.setOwner("bob");
			t.abort();
			DatabaseHolder.sharedInstance().close(db);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.contains("WatchedItemAspect-DB: Database[j51-watch]"), text);
		assertTrue(text.contains("WatchedItem.owner='bob' (String)"), text);
		assertFalse(text.contains("'nobody'"), text);
		// Splitting with limit -1 keeps trailing empty strings, so the number of parts minus one
		// is exactly how often the field report was printed, which must be once.
		assertEquals(1, text.split("WatchedItem.owner=", -1).length - 1, text);
	}

	@Test
	void eventsNotYetDisconnectedCompare() {
		WatchedItemAspect aspect = new WatchedItemAspect();
		WatchedItem one = new WatchedItem();
		WatchedItem other = new WatchedItem();
		PersistentModificationLogEventImpl a, b;
		// Events are created in pairs until both have the same timestamp, so equals and compareTo
		// must tell them apart by something other than time.
		do {
			a = new PersistentModificationLogEventImpl<>(aspect, one, PersistentModificationLogEvent.TYPE.NEW);
			b = new PersistentModificationLogEventImpl<>(aspect, other, PersistentModificationLogEvent.TYPE.NEW);
		} while (a.getTimeStamp() != b.getTimeStamp());
		assertTrue(a.equals(a));
		assertEquals(0, a.compareTo(a));
		assertFalse(a.equals(b));
		PersistentModificationLogEventImpl first = a, second = b;
		assertDoesNotThrow(() -> first.compareTo(second));
	}
}
