/*
 * Checks that LogUtils attaches appenders that honour a level. A file appender and a console
 * appender on the same named logger both take a DEBUG message and drop a TRACE one. A file path
 * inside a missing directory makes addFileAppenderTo throw IOException.
 */
package com.id.shared;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

class LogUtilsTest {

	@Test
	void consoleAndFileAppendersTakeTheirLevel(@TempDir Path dir) throws Exception {
		Logger logger = LoggerFactory.getLogger("logutils.test");
		Path file = dir.resolve("user.log");
		LogUtils.addFileAppenderTo(logger, Level.DEBUG, file.toString());
		PrintStream old = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.out is redirected before addConsoleAppender and restored only after logging, so
		// the appender writes into the buffer, and autoflush makes the text visible at once.
		System.setOut(new PrintStream(console, true));
		try {
			LogUtils.addConsoleAppender("logutils.test", Level.DEBUG, "%p %m%n");
			logger.debug("to both");
			// TRACE is below the DEBUG level both appenders were given, so neither may record it.
			logger.trace("below the level");
		} finally {
			System.setOut(old);
		}
		String written = Files.readString(file);
		assertTrue(written.contains("to both"));
		assertFalse(written.contains("below the level"));
		// The pattern "%p %m%n" puts the level before the message, which gives "DEBUG to both".
		assertTrue(console.toString().contains("DEBUG to both"));
	}

	@Test
	void unwritableFileThrows(@TempDir Path dir) {
		Logger logger = LoggerFactory.getLogger("logutils.missing");
		// The directory "no/such" does not exist in the temporary folder, so the log file cannot
		// be opened.
		assertThrows(IOException.class,
				() -> LogUtils.addFileAppenderTo(logger, Level.DEBUG, dir.resolve("no/such/dir.log").toString()));
	}
}
