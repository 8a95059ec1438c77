/*
 * Runs PropertyDiff.main on a reference file and a compared file and checks the written diff: new
 * keys, changed keys with the old value commented out, missing keys commented out, and a closing
 * summary of counts.
 */
package com.id.shared.app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyDiffTest
{
	@Test
	void mainWritesNewChangedAndMissingKeysWithCounts(@TempDir Path dir) throws Exception
	{
		Path reference = dir.resolve("ref.properties");
		Path props = dir.resolve("props.properties");
		Path out = dir.resolve("diff.properties");
		// The reference path differs from the compared one only in its form, yet the summary
		// counts the key as equal.
		Files.writeString(reference, "same=./conf\\\\a\nchanged=1\nmissing=gone\n");
		Files.writeString(props, "same=conf/a\nchanged=2\nadded=x\n");

		PropertyDiff.main(new String[] { reference.toString(), props.toString(), out.toString() });

		String diff = Files.readString(out);
		assertTrue(diff.contains("# neu:\nadded=x\n"), diff);
		// A changed key is written with its old value as a comment above the new one.
		assertTrue(diff.contains("# anders: \n# changed=1\nchanged=2\n"), diff);
		assertTrue(diff.contains("# fehlt:\n# missing=gone\n"), diff);
		assertTrue(diff.endsWith("# gleich: 1\n# neu: 1\n# anders: 1\n# fehlend: 1\n"), diff);
		// The diff is itself a properties file; commented lines are skipped on loading, so only
		// current values remain.
		Properties reloaded = new Properties();
		reloaded.load(Files.newInputStream(out));
		assertEquals("2", reloaded.getProperty("changed"));
		assertNull(reloaded.getProperty("missing"));
	}
}
