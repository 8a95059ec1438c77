/*
 * Checks that FileLocator.main prints "name: file" for the first directory on the path list that
 * holds each name, and "null" for a name found nowhere. It checks that too few arguments print a
 * usage text and exit with 1. It also checks that search directories given as a file: URL with a
 * space, or as a jar: URL, lead to files beside that location.
 */
package com.id.shared.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.id.shared.SysInfoDateTimeTest;

class FileLocatorTest
{
	@Test
	void mainPrintsTheFirstMatchOnThePathAndNullForAMissingFile(@TempDir Path dir) throws Exception
	{
		Path first = Files.createDirectories(dir.resolve("a"));
		Path second = Files.createDirectories(dir.resolve("b"));
		Files.writeString(second.resolve("x.txt"), "b");
		Files.writeString(first.resolve("y.txt"), "a");
		Files.writeString(second.resolve("y.txt"), "b");
		// Directory a comes before b in the list, joined with the platform's path separator.
		String path = first + File.pathSeparator + second;

		String out = SysInfoDateTimeTest.captureOut(() -> FileLocator.main(new String[] { path, "x.txt", "y.txt", "z.txt" }));

		assertTrue(out.contains("x.txt: " + second.resolve("x.txt")), out);
		// y.txt exists in both directories, and the earlier one, a, wins.
		assertTrue(out.contains("y.txt: " + first.resolve("y.txt")), out);
		assertTrue(out.contains("z.txt: null"), out);
	}

	@Test
	void tooFewArgumentsPrintUsageAndExitWithOne() throws Exception
	{
		// Run as a separate JVM, because main ends the process. A single argument is too few.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), FileLocator.class.getName(), "only-a-path").start();
		// stderr is read to the end before waitFor, so the child cannot stall on a full pipe.
		String err = new String(p.getErrorStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(err.startsWith("Usage: java " + FileLocator.class.getName()), err);
	}

	@Test
	void fileAndJarUrlsSearchTheirDirectory(@TempDir Path dir) throws Exception
	{
		Path spaced = Files.createDirectories(dir.resolve("with space"));
		Files.writeString(spaced.resolve("x.txt"), "x");
		FileLocator fl = new FileLocator(null);
		// toUri encodes the space as %20. Finding the file shows that the URL is decoded back to
		// the real directory.
		fl.addSearchDir(spaced.toUri().toURL());
		assertEquals(spaced.resolve("x.txt").toFile(), fl.locate("x.txt"));

		fl = new FileLocator(null);
		// app.jar is never created. The jar: URL still makes its containing directory the one
		// searched.
		fl.addSearchDir(new java.net.URL("jar:" + spaced.resolve("app.jar").toUri() + "!/"));
		assertEquals(spaced.resolve("x.txt").toFile(), fl.locate("x.txt"));
	}
}
