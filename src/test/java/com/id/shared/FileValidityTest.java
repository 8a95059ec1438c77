package com.id.shared;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileValidityTest
{
	@TempDir
	Path dir;

	@Test
	void reportsAChangedFileOnceAndWaitsTheIntervalBetweenChecks() throws Exception
	{
		File file = Files.writeString(dir.resolve("rules.csv"), "a").toFile();
		file.setLastModified(1_000_000L);
		FileValidity always = new FileValidity(file, 0);
		FileValidity hourly = new FileValidity(file, 3_600_000L);
		assertFalse(always.isOutdated());
		assertFalse(hourly.isOutdated());

		file.setLastModified(2_000_000L);
		// with interval 0 the next check is due once the clock has moved on
		Thread.sleep(5);
		assertTrue(always.isOutdated());
		assertEquals(2_000_000L, always.lastModified());
		assertFalse(always.isOutdated());
		// the last check was less than an hour ago: the change is not seen yet
		assertFalse(hourly.isOutdated());
		assertEquals(1_000_000L, hourly.lastModified());

		// a file that is gone counts as unchanged (its time is 0)
		assertTrue(file.delete());
		Thread.sleep(5);
		assertFalse(always.isOutdated());
		assertNull(FileValidity.createInstance(file.toURI().toURL(), 0));
	}
}
