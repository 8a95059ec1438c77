/*
 * Tests string lists from com.id.shared. GroupedStringList counts repeated adds instead of storing
 * them again. BStringList keeps duplicates by default, splits a command line at spaces while
 * joining quoted parts, loads a file line by line, and under a stricter duplicate setting refuses
 * repeats either by throwing or silently.
 */
package com.id.shared;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupedStringListTest {

	@Test
	void duplicatesAreCountedNotAdded() throws Exception {
		GroupedStringList list = new GroupedStringList();
		list.add("a");
		list.add("b");
		list.add("a");
		assertEquals(2, list.getCount());
		assertEquals(2, list.getGroupCount("a"));
		assertEquals(1, list.getGroupCount("b"));
		// Removing "a" drops the entry despite its count of 2, so "b" moves to index 0.
		list.remove("a");
		assertEquals(0, list.indexOf("b"));
		assertEquals(1, list.getGroupCount(0));
	}

	/** A shell line and a modules file line go through the splitting constructor and the default policy. */
	@Test
	void plainListKeepsDuplicatesAndSplitsOnQuotes(@TempDir Path dir) throws Exception {
		BStringList line = new BStringList("exec a \"b c\"d  a");
		// The quoted "b c" merges with the adjacent d into one item, and the double space yields
		// no empty item.
		assertArrayEquals(new String[] { "exec", "a", "b cd", "a" }, line.toArray());

		Path modules = dir.resolve("modules.conf");
		Files.writeString(modules, "# gui\na.B\n\n# tools\n\nc.D\n");
		BStringList lines = new BStringList();
		lines.loadFromFile(modules.toString());
		// Comment and blank lines are kept, so the file gives six lines, with "c.D" last.
		assertEquals(6, lines.getCount());
		assertEquals("c.D", lines.get(5));

		lines.setDuplicates(2);
		assertThrows(DuplicateStringException.class, () -> lines.add("a.B"));
		// addSecure skips the existing "a.B" without throwing, so the count stays at 6.
		lines.addSecure("a.B");
		assertEquals(6, lines.getCount());
	}
}
