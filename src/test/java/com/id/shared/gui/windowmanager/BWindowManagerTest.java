/*
 * Runs two tests against the booted desktop. The first opens Alpha and Beta by dispatching
 * BAddWindowCE events and tiles them through the Window menu. It then cascades, maximises,
 * restores and switches bottom panels by typing commands into the console. The second runs
 * ExitDriver in a child JVM, in a temporary working directory with copies of modules.conf and
 * diacos.properties, and reads its merged output. It checks that the quit question came twice,
 * that the window was still showing after No, and that the process ended with 0 after Yes. All
 * menu and command words come from BDialect.
 */
package com.id.shared.gui.windowmanager;

import static com.id.shared.gui.BootedDesktop.*;
import static org.junit.jupiter.api.Assertions.*;

import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.misc.View;
import com.id.shared.gui.progress.ProgressGUI;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.kernel.BKernel;

import java.awt.Rectangle;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's Window menu arranges the open windows, the window manager's typed commands
 * work from the console, and File > Exit asks before it shuts the program down.
 */
class BWindowManagerTest
{
	/**
	 * Fresh for each test. The exit test uses it as the child process's working directory.
	 */
	@TempDir
	Path dir;

	/**
	 * Counts only showing frames, and returns null rather than throwing so that waitFor can poll.
	 */
	private static JInternalFrame frame(String title)
	{
		List<JInternalFrame> frames = find(BWindowManager.getMainFrame().getContentPane(), JInternalFrame.class,
				f -> title.equals(f.getTitle()) && f.isShowing());
		return frames.isEmpty() ? null : frames.get(0);
	}

	@Test
	void windowMenuAndTypedCommandsArrangeWindowsAndPanels() throws Exception
	{
		start();
		BKernel.current().doDispatchEvent(this, new BAddWindowCE(this, new JPanel(), "Alpha"));
		BKernel.current().doDispatchEvent(this, new BAddWindowCE(this, new JPanel(), "Beta"));
		waitFor(() -> frame("Alpha") != null && frame("Beta") != null, "the two windows");
		JInternalFrame alpha = frame("Alpha");
		JInternalFrame beta = frame("Beta");
		String window = BDialect.getString("window");

		onEdt(() -> menuItem(window, BDialect.getString(BWindowAgent.class, "tileH")).doClick());
		onEdt(() -> {
			// Horizontal tiling is expected to put both frames at the same y with no overlap.
			assertEquals(alpha.getY(), beta.getY());
			assertFalse(alpha.getBounds().intersects(beta.getBounds()));
		});

		// Types the menu command followed by the Window menu name and the cascade item, so the
		// menu is driven from the console.
		type(BDialect.getString(BWindowManager.class, "menucmd") + " " + window + " "
				+ BDialect.getString(BWindowAgent.class, "cascade"));
		waitFor(() -> {
			Rectangle a = alpha.getBounds(), b = beta.getBounds();
			// In a cascade the frames move by the same step in x and y. For example, Alpha at
			// (0,0) and Beta at (24,24) gives 24 == 24.
			return a.x != b.x && b.x - a.x == b.y - a.y;
		}, "the windows cascaded");

		String windowcmd = BDialect.getString(BWindowManager.class, "windowcmd");
		type(windowcmd + " max Alpha");
		waitFor(alpha::isMaximum, "Alpha maximised");
		type(windowcmd + " restore Alpha");
		waitFor(() -> !alpha.isMaximum(), "Alpha restored");

		// With the progress panel shown, the bottom holds two panels the typed panel command selects.
		onEdt(() -> ProgressGUI.current().showWindow());
		BPaneManager bottom = find(BWindowManager.getMainFrame().getContentPane(), BPaneManager.class,
				p -> "Bottom PM".equals(p.getName())).get(0);
		String panelcmd = BDialect.getString(BWindowManager.class, "panelcmd");
		for (String title : new String[] { BDialect.getString(ProgressGUI.class, "progress"),
				BDialect.getString(com.id.shared.gui.commandgui.BCommandGui.class, "CommandPrompt") })
		{
			// Only the title's first word is typed. A title "Command prompt" would be selected by
			// "Command".
			type(panelcmd + " bottom " + title.split(" ")[0]);
			// Both panels must still be in the bottom manager, with the selected view carrying the
			// full title.
			waitFor(() -> bottom.getDynamicCount() == 2
					&& ((View) bottom.getSelectedComponent()).getTitle().equals(title), title + " selected");
		}
	}

	@Test
	void exitAsksAndShutsDownOnYes() throws Exception
	{
		// Copied so the child finds its configuration in its own working directory.
		Files.copy(Paths.get("modules.conf"), dir.resolve("modules.conf"));
		Files.copy(Paths.get("diacos.properties"), dir.resolve("diacos.properties"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ExitDriver.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Reads until the child closes its output, which is when it ends. Errors are merged in, so
		// the assertion message shows them.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the program ends");
		// ExitDriver calls exit(3) only if the program is still running 30 s after the answers, so
		// 0 means the Yes answer shut it down.
		assertEquals(0, p.exitValue(), out);
		String question = "asked: " + BDialect.getString(BWindowManager.class, "reallyQuit");
		// Requires the question, then No with the window still showing, then the question again.
		// Nothing after the second question is required, because the program may end before it
		// prints.
		assertTrue(out.contains(question + "\nanswered no, window showing: true\n" + question + "\n"), out);
	}

	/**
	 * Runs the program and chooses File > Exit twice, answering No and then Yes.
	 */
	public static class ExitDriver
	{
		public static void main(String[] args) throws Exception
		{
			// the console takes over System.out once it shows
			PrintStream report = System.out;
			// System.out was saved first because the console takes it over once it shows.
			start();
			for (String answer : new String[] { "no", "yes" })
			{
				// invokeLater rather than onEdt, because the click opens a modal question and a
				// waiting call would not return until the question is answered.
				SwingUtilities.invokeLater(() -> menuItem(BDialect.getString("file"),
						BDialect.getString(BWindowManager.class, "exit")).doClick());
				waitFor(() -> question() != null, "the question");
				// The first JOptionPane in the dialog holds the question and its buttons.
				JOptionPane pane = onEdt(() -> find(question().getContentPane(), JOptionPane.class, o -> true).get(0));
				report.println("asked: " + pane.getMessage());
				// Clicks the button whose text is the dialect's word for this round's answer.
				onEdt(() -> find(pane, AbstractButton.class, b -> b.getText().equals(BDialect.getString(answer)))
						.get(0).doClick());
				// Waits for the question to close so the next round does not find the old dialog.
				waitFor(() -> question() == null, "the question to close");
				report.println("answered " + answer + ", window showing: " + BWindowManager.getMainFrame().isShowing());
			}
			// After Yes the program should end during this sleep. If it does not, the line below
			// and exit code 3 make the test fail.
			Thread.sleep(30000);
			report.println("still running");
			System.exit(3);
		}

		/**
		 * Returns the first showing JDialog, or null when none is showing.
		 */
		private static JDialog question()
		{
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			return null;
		}
	}
}
