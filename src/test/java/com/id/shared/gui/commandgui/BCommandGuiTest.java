/*
 * Uses the shared booted desktop for the console test, typing commands into the console field and
 * waiting on the event thread for their output. The logger test instead starts the program in a
 * child JVM inside a temporary folder, feeds it commands on standard input and reads the log file
 * it leaves.
 */
package com.id.shared.gui.commandgui;

import static com.id.shared.gui.BootedDesktop.*;
import static org.junit.jupiter.api.Assertions.*;

import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.misc.View;

import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console docked in the main window runs typed commands, browses its history with the
 * arrow keys and moves to its own window and back; BTextLogger, listed instead of it, writes the
 * program's output to the file LogFileName names.
 */
class BCommandGuiTest
{
	@TempDir
	Path dir;

	/**
	 * Dispatches the key press straight to the input field on the event thread, so no real
	 * keyboard or focus is needed.
	 */
	private static void press(int keyCode) throws Exception
	{
		onEdt(() -> {
			JTextField input = consoleInput();
			input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode,
					KeyEvent.CHAR_UNDEFINED));
		});
	}

	@Test
	void consoleRunsCommandsBrowsesHistoryAndDocks() throws Exception
	{
		start();
		type("echo j4-first");
		type("echo j4-second");
		// Each echoed word is followed by a space and a newline in the output, which the waits
		// match exactly.
		waitFor(() -> consoleOutput().getText().contains("j4-first \n")
				&& consoleOutput().getText().contains("j4-second \n"), "the echoed words");

		onEdt(() -> consoleInput().setText("half typed"));
		// Up goes back through the history from the newest command; Down goes forward and, past
		// the newest, brings back the half-typed text.
		String[] expected = { "echo j4-second", "echo j4-first", "echo j4-second", "half typed" };
		int[] keys = { KeyEvent.VK_UP, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN };
		for (int i = 0; i < keys.length; i++)
		{
			press(keys[i]);
			assertEquals(expected[i], onEdt(() -> consoleInput().getText()));
		}

		Path log = dir.resolve("console.log");
		// Only lines echoed between log on and log off must land in the file.
		type("log on " + log);
		type("echo j4-logged");
		waitFor(() -> consoleOutput().getText().contains("j4-logged \n"), "the logged word");
		type("log off");
		type("echo j4-not-logged");
		waitFor(() -> consoleOutput().getText().contains("j4-not-logged \n"), "the word after log off");
		String logged = Files.readString(log);
		assertTrue(logged.contains("j4-logged \n"), logged);
		assertFalse(logged.contains("j4-not-logged"), logged);

		String dock = BDialect.getString(BCommandGui.class, "DockCommandPrompt");
		String view = BDialect.getString(BCommandGui.class, "View");
		// The same menu item toggles: the first click moves the console into an internal frame,
		// the second docks it again in its View.
		onEdt(() -> menuItem(view, dock).doClick());
		waitFor(() -> SwingUtilities.getAncestorOfClass(JInternalFrame.class, consoleInput()) != null,
				"the console in its own window");
		type("echo j4-undocked");
		waitFor(() -> consoleOutput().getText().contains("j4-undocked \n"), "output in the window");

		onEdt(() -> menuItem(view, dock).doClick());
		waitFor(() -> SwingUtilities.getAncestorOfClass(JInternalFrame.class, consoleInput()) == null
				&& SwingUtilities.getAncestorOfClass(View.class, consoleInput()) != null, "the console docked again");
	}

	@Test
	void textLoggerWritesTheOutputToLogFileName() throws Exception
	{
		Files.writeString(dir.resolve("logger.conf"),
				"com.id.shared.gui.commandline.BCommandLine\ncom.id.shared.gui.commandgui.BTextLogger\n");
		// The properties file is copied from the working folder of the test run, so the child JVM
		// started in the temporary folder finds it.
		Files.copy(Paths.get("diacos.properties"), dir.resolve("diacos.properties"));
		Files.writeString(dir.resolve("data.txt"), "abcdefg");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.id.shared.kernel.BStart", "logger.conf")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		// SplitFile prints to System.out, which the logger takes over on its own boot thread: the
		// first sleep lets that thread run before the output comes
		in.write("sleep 1000\njava com.id.shared.io.SplitFile data.txt 3\nsleep 1000\nquit\n".getBytes(StandardCharsets.UTF_8));
		in.flush();
		// All output is read before waiting, so a full pipe cannot stall the child; quit ends the
		// program and closes the stream.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(30, TimeUnit.SECONDS), "the program ends");
		assertEquals(0, p.exitValue(), out);

		String log = Files.readString(dir.resolve("diacos.log"));
		// The log must hold the arguments SplitFile got, one tab-indented line per argument.
		assertTrue(log.contains("SplitFile\n\targs[0]:data.txt\n\targs[1]:3\n"), log);
	}
}
