package com.id.shared.gui.editmanager;

import static com.id.shared.gui.BootedDesktop.*;
import static org.junit.jupiter.api.Assertions.*;

import com.id.shared.gui.commandgui.BCommandGui;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.windowmanager.BWindowManager;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/**
 * The Edit menu's select all, copy, cut, paste, undo and redo act on the focused text field,
 * here the console's input, whose edits the console registered for undo.
 */
class BEditManagerTest
{
	private static void edit(String key) throws Exception
	{
		String text = BDialect.getString(BEditManager.class, key);
		choose(item -> text.equals(item.getText()));
	}

	/**
	 * Chooses the Edit menu item with the given accelerator: the undo and redo items change their
	 * texts with the edit they act on.
	 */
	private static void edit(int keyCode, int modifiers) throws Exception
	{
		KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, modifiers);
		choose(item -> stroke.equals(item.getAccelerator()));
	}

	/**
	 * Chooses an Edit menu item as the user does with the mouse: opens the menu, which takes the
	 * focus to the window while it is open, and releases the button over the item.
	 */
	private static void choose(Predicate<JMenuItem> which) throws Exception
	{
		JMenu menu = onEdt(() -> menu(BDialect.getString("edit")));
		Component focused = onEdt(() -> BWindowManager.getFocusOwner());
		onEdt(() -> menu.doClick());
		waitFor(() -> menu.isPopupMenuVisible() && BWindowManager.getFocusOwner() != focused, "the Edit menu open");
		onEdt(() -> {
			for (int j = 0; j < menu.getItemCount(); j++)
			{
				JMenuItem item = menu.getItem(j);
				if (item != null && which.test(item))
				{
					item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
					return;
				}
			}
			fail("no such Edit menu item");
		});
		waitFor(() -> BWindowManager.getFocusOwner() == focused, "the focus back after the menu closed");
	}

	@Test
	void editMenuActsOnTheFocusedText() throws Exception
	{
		start();
		// File > Command prompt brings the console to the front
		onEdt(() -> menuItem(BDialect.getString("file"), BDialect.getString(BCommandGui.class, "CommandPrompt")).doClick());
		waitFor(() -> consoleInput().isShowing(), "the console shown");
		JTextField input = onEdt(() -> consoleInput());
		onEdt(() -> input.setText(""));
		waitFor(() -> {
			if (BWindowManager.getFocusOwner() == input)
				return true;
			// the main window may have lost the focus to another program's window
			BWindowManager.getMainFrame().toFront();
			input.requestFocus();
			return false;
		}, "the console input focused");
		onEdt(() -> input.replaceSelection("hello world"));

		edit("selectAll");
		assertEquals("hello world", onEdt(() -> input.getSelectedText()));
		edit("copy");
		assertEquals("hello world", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		edit("cut");
		assertEquals("", onEdt(() -> input.getText()));
		edit("paste");
		assertEquals("hello world", onEdt(() -> input.getText()));

		edit(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
		assertEquals("", onEdt(() -> input.getText()));
		edit(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		assertEquals("hello world", onEdt(() -> input.getText()));
	}
}
