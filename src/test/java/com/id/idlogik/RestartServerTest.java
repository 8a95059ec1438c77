/*
 * RestartServer.execute ends its JVM with System.exit, so the test runs it in a child JVM whose
 * working directory is a temporary folder, waits for it to exit, and then checks the restart file
 * it wrote, line by line.
 */
package com.id.idlogik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestartServerTest {

	/** The child JVM's start: RestartServer.execute ends it with System.exit. */
	public static class Child {
		public static void main(String[] args) {
			// Arguments pass straight through; the test gives "250", the delay that must appear in
			// the file.
			RestartServer.execute(args);
		}
	}

	// In a working directory whose diacos.properties names the restart file, execute writes
	// it with the delay and exits with 0.
	@Test
	void executeWritesTheRestartFileAndExits(@TempDir Path dir) throws Exception {
		// The child runs with this folder as its working directory, so this is the settings file
		// it reads, and it names the restart file.
		Files.write(dir.resolve("diacos.properties"), "RestartFile=next-start.ini\n".getBytes(StandardCharsets.ISO_8859_1));

		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), Child.class.getName(), "250")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		// waitFor returns false after 60 seconds, so a hanging child fails the test instead of
		// blocking it.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		// Only the numbered lines are checked; the lines between them are left free.
		List<String> lines = Files.readAllLines(dir.resolve("next-start.ini"), StandardCharsets.ISO_8859_1);
		assertEquals(";\tnext-start.ini", lines.get(2));
		assertEquals("[MAIN]", lines.get(5));
		assertEquals("; Wartezeit in Millisekunden bis zum Neustart", lines.get(6));
		assertEquals("DELAY=250", lines.get(7));
		assertEquals("DELETE_AFTER_RESTART=1", lines.get(9));
		assertEquals("[PROG]", lines.get(11));
		assertEquals("MAIN_CLASS=", lines.get(13));
		assertEquals("PARAMETER=", lines.get(15));
	}
}
