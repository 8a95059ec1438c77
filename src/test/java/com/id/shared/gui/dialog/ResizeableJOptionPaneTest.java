/*
 * The confirm test opens the dialog from the event thread and polls the windows for one with the
 * given title; the glass-pane test runs wholly on the event thread, on a frame that is never
 * shown.
 */
package com.id.shared.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * ResizeableJOptionPane returns the option pressed in its resizable dialog; ConstraintModalDialog
 * lays its content over the window's glass pane until it is hidden.
 */
class ResizeableJOptionPaneTest {

	@Test
	void confirmDialogReturnsThePressedOption() throws Exception {
		CompletableFuture<Integer> answer = new CompletableFuture<>();
		// showConfirmDialog blocks until an option is pressed, so it runs later on the event
		// thread while this thread finds and clicks the dialog.
		SwingUtilities.invokeLater(() -> answer.complete(
				ResizeableJOptionPane.showConfirmDialog(null, "Speichern?", "Frage", JOptionPane.YES_NO_OPTION)));
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && "Frage".equals(((JDialog) w).getTitle())) {
					dialog = (JDialog) w;
				}
			}
		}
		JDialog d = dialog;
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(d.isResizable());
			// buttons walks the content pane depth-first, so the index follows the layout order of
			// the option buttons.
			buttons(d.getContentPane(), new ArrayList<>()).get(1).doClick(); // Yes, No: No
		});
		assertEquals(JOptionPane.NO_OPTION, answer.get());
	}

	@Test
	void constraintModalDialogCoversTheWindowUntilHidden() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("Fenster");
			JPanel parent = new JPanel();
			frame.add(parent);
			frame.setSize(300, 200);
			JPanel content = new JPanel();
			JTextField input = new JTextField("Wert", 10);
			content.add(input);
			ConstraintModalDialog modal = new ConstraintModalDialog(parent, content);
			modal.setVisible(true);
			assertTrue(modal.isVisible());
			assertTrue(frame.getGlassPane().isVisible());
			// The content is laid into the frame's own root pane rather than into a separate
			// window.
			assertSame(frame.getRootPane(), SwingUtilities.getRootPane(input));
			frame.getGlassPane().setVisible(false); // refused while the dialog is shown
			assertTrue(frame.getGlassPane().isVisible());
			modal.setVisible(false);
			// Hiding the dialog lifts the glass pane and hides the content too.
			assertFalse(frame.getGlassPane().isVisible());
			assertFalse(content.isVisible());
			frame.dispose();
		});
	}

	/**
	 * Collects buttons depth-first into found and returns it; a button's own children are not
	 * searched.
	 */
	private static List<JButton> buttons(Container c, List<JButton> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton) {
				found.add((JButton) child);
			} else if (child instanceof Container) {
				buttons((Container) child, found);
			}
		}
		return found;
	}
}
