/*
 * Checks CustomLoggingManager, taken from the factory's shared instance, over log4j. One case is a
 * PROSA logger writing to a daily dated file. The other is two Swing text areas bound to a package
 * and to its child. The first test lowers the root level to ERROR and sets it to INFO again in a
 * finally, since the log4j configuration is shared by the whole JVM.
 */
package com.id.shared.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.BStringList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomLoggingTest {

	/** The way a log window's listener sets up its PROSA file: one dated file per day; the PROSA level holds with the root at ERROR. */
	@Test
	void prosaGoesToDatedLogFile(@TempDir Path dir) throws Exception {
		CustomLoggingManager man = CustomLoggingManagerFactory.getInstance();
		Configurator.setAllLevels(LogManager.ROOT_LOGGER_NAME, Level.ERROR);
		try {
			CustomLogging logger = man.getCustomLogging("prosa.test", "PROSA");
			man.addDailyLogFileLogging("prosa.test", dir + File.separator + "user.log", "PROSA");
			BStringList lines = new BStringList();
			lines.addSecure("first");
			lines.addSecure("second");
			assertTrue(logger.isProsaEnabled());
			logger.prosa(lines);
		} finally {
			Configurator.setAllLevels(LogManager.ROOT_LOGGER_NAME, Level.INFO);
		}

		// The daily file lies under year/month_monthname/day/ below the directory of the given
		// file name.
		String day = new SimpleDateFormat("yyyy/MM_MMMM/dd/").format(new Date());
		List<String> written = Files.readAllLines(dir.resolve(day + "user.log"), StandardCharsets.UTF_8);
		assertEquals(2, written.size(), written.toString());
		// The first line starts with a dd.MM.yyyy HH:mm stamp and three spaces; the following line
		// of the same call is indented by two spaces.
		assertTrue(written.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d   first"), written.get(0));
		assertEquals("  second", written.get(1));
	}

	/** A window shows the last lines only; a package whose parent already shows in a window stays silent in its own. */
	@Test
	void swingDisplayKeepsLastLinesAndDefersToAncestor() throws Exception {
		CustomLoggingManager man = CustomLoggingManagerFactory.getInstance();
		JTextArea parentArea = new JTextArea();
		JTextArea childArea = new JTextArea();
		// The last argument keeps 2 lines, so after "one", "two" and "three" only the last two
		// remain.
		man.addSwingLogging("swing.test", parentArea, "PROSA", "%m%n", true, 2);
		man.addSwingLogging("swing.test.child", childArea, "PROSA", "%m%n", true, 2);
		CustomLogging child = man.getCustomLogging("swing.test.child");
		child.prosa("one");
		child.prosa("two");
		child.prosa("three");
		// An empty task run and awaited on the event thread makes sure the queued text-area
		// updates have been applied.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("two\nthree\n", parentArea.getText());
		assertEquals("", childArea.getText());
	}
}
