/*
 * Checks PasswordDialog through its static show method: answer opens the modal dialog from the
 * event thread, polls the open windows until it shows, fills the fields and presses a button found
 * by its text.
 */
package com.id.shared.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** PasswordDialog hands back what was typed on OK and leaves the input untouched on Cancel. */
class PasswordDialogTest {

	@Test
	void returnsInputOnOkOnly() throws Exception {
		PasswordInfo info = new PasswordInfo("anna", "");
		assertTrue(answer(info, "OK", "bert", "geheim"));
		assertEquals("bert", info.getName());
		assertEquals("geheim", info.getPassword());
		assertFalse(answer(info, "Cancel", "carl", "anders"));
		assertEquals("bert", info.getName());
		assertEquals("geheim", info.getPassword());
	}

	/** Shows the modal dialog, types name and password into it and presses the button. */
	private static boolean answer(PasswordInfo info, String button, String name, String password) throws Exception {
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		// show blocks while the modal dialog is up, so it runs later on the event thread and hands
		// its result back through the future.
		SwingUtilities.invokeLater(() -> result.complete(PasswordDialog.show(info)));
		PasswordDialog dialog = null;
		// Polls up to 100 times with 100 ms pauses, about ten seconds, for the dialog to show.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof PasswordDialog && w.isShowing()) {
					dialog = (PasswordDialog) w;
				}
			}
		}
		PasswordDialog d = dialog;
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : d.getContentPane().getComponents()) {
				// The password field is tested first because JPasswordField extends JTextField and
				// would otherwise get the name.
				if (c instanceof JPasswordField) {
					((JPasswordField) c).setText(password);
				} else if (c instanceof JTextField) {
					((JTextField) c).setText(name);
				} else if (c instanceof JButton && ((JButton) c).getText().equals(button)) {
					((JButton) c).doClick();
				}
			}
		});
		// Waits until show has returned after the button press.
		boolean ok = result.get();
		SwingUtilities.invokeAndWait(d::dispose);
		return ok;
	}
}
