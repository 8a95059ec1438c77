package com.id.shared.gui;

import static org.junit.jupiter.api.Assertions.fail;

import com.id.shared.gui.commandgui.BCommandGui;
import com.id.shared.kernel.BStart;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.misc.View;
import com.id.shared.gui.windowmanager.BWindowManager;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The program started once per test JVM, as BStart starts it with the shipped modules.conf, and
 * ways to reach its window: the GUI tests of the desktop plugins share it.
 */
public final class BootedDesktop
{
	private static boolean started = false;

	private BootedDesktop()
	{
	}

	public static synchronized void start() throws Exception
	{
		if (started)
			return;
		started = true;
		// Window bounds are saved in the user's home: a folder of the build instead.
		Path home = Files.createDirectories(Paths.get("target", "desktop-home"));
		System.setProperty("user.home", home.toAbsolutePath().toString());
		// The program's standard input is empty; commands are typed into the console.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		BStart.main(new String[0]);
		waitFor(() -> BWindowManager.getMainFrame().isShowing() && consoleInput() != null,
				"the main window with the console");
	}

	public static <T> T onEdt(Callable<T> call) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(call.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	public static void onEdt(Runnable run) throws Exception
	{
		SwingUtilities.invokeAndWait(run);
	}

	/**
	 * Checks the condition on the event dispatch thread until it holds, for up to 20 seconds.
	 */
	public static void waitFor(Callable<Boolean> condition, String what) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			if (onEdt(condition))
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> filter)
	{
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && filter.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type, filter));
		}
		return found;
	}

	/**
	 * The main window's menu, found by its shown text.
	 */
	public static JMenu menu(String menu)
	{
		JMenuBar bar = BWindowManager.getMainFrame().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getText().equals(menu))
				return bar.getMenu(i);
		fail("no menu " + menu);
		return null;
	}

	/**
	 * The item of the main window's menu, both found by their shown text.
	 */
	public static JMenuItem menuItem(String menu, String item)
	{
		JMenu m = menu(menu);
		for (int j = 0; j < m.getItemCount(); j++)
			if (m.getItem(j) != null && item.equals(m.getItem(j).getText()))
				return m.getItem(j);
		fail("no menu item " + menu + " > " + item);
		return null;
	}

	/**
	 * The console's panel: in its View at the bottom of the main window, or in its own window.
	 */
	private static Container console()
	{
		String title = BDialect.getString(BCommandGui.class, "CommandPrompt");
		Container content = BWindowManager.getMainFrame().getContentPane();
		List<Container> holders = new ArrayList<>(find(content, View.class, v -> v.getTitle().equals(title)));
		holders.addAll(find(content, JInternalFrame.class, f -> f.getTitle().startsWith(title)));
		for (Container holder : holders)
			for (JTextArea output : find(holder, JTextArea.class, a -> !a.isEditable()))
				return output.getParent().getParent().getParent();
		return null;
	}

	public static JTextField consoleInput()
	{
		Container console = console();
		return console == null ? null : find(console, JTextField.class, f -> true).get(0);
	}

	public static JTextArea consoleOutput()
	{
		return find(console(), JTextArea.class, a -> !a.isEditable()).get(0);
	}

	/**
	 * Types the command into the console and presses Enter.
	 */
	public static void type(String command) throws Exception
	{
		onEdt(() -> {
			JTextField input = consoleInput();
			input.setText(command);
			input.postActionEvent();
		});
	}
}
