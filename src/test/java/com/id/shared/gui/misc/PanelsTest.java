/*
 * Exercises three small containers on the event thread. Notebook holds only the current page as
 * its child, chosen by index or by component. MinimizablePanel starts folded and toggles when its
 * button gets a synthetic click. BPopup is shown for a button in a real frame and placed below it
 * on screen. The popup test waits with a Robot before and after showing, because screen positions
 * are only reliable once the window is placed.
 */
package com.id.shared.gui.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Robot;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Notebook shows one page at a time, MinimizablePanel folds and unfolds, BPopup shows below its owner. */
class PanelsTest {

	@Test
	void notebookShowsOnePage() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Notebook book = new Notebook();
			JLabel one = new JLabel("eins");
			JLabel two = new JLabel("zwei");
			book.addPage(one);
			book.addPage(two);
			book.setPageIndex(0);
			// Choosing by component finds its index, 1 for the second page, and puts it in as the
			// only child.
			book.setPage(two);
			assertEquals(1, book.getPageIndex());
			assertSame(two, book.getComponent(0));
			assertEquals(1, book.getComponentCount());
			book.setPageIndex(5); // no such page: nothing shown, index kept
			assertEquals(0, book.getComponentCount());
			assertEquals(1, book.getPageIndex());
		});
	}

	@Test
	void minimizablePanelTogglesOnItsButtons() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MinimizablePanel panel = new MinimizablePanel("Filter", 12);
			JLabel content = new JLabel("Inhalt");
			panel.addComponent(content);
			assertTrue(panel.isMinimized());
			assertNull(content.getParent().getParent()); // the content panel waits outside
			// The click is dispatched straight to the button as a mouse event rather than through
			// doClick.
			click(button(panel));
			assertFalse(panel.isMinimized());
			assertSame(panel, content.getParent().getParent());
			click(button(panel));
			assertTrue(panel.isMinimized());
		});
	}

	@Test
	void popupShowsBelowItsOwner() throws Exception {
		// Built outside the event-thread task so the finally block below can still dispose the
		// frame.
		JFrame frame = new JFrame("BPopup");
		JButton owner = new JButton("Auswahl");
		SwingUtilities.invokeAndWait(() -> {
			frame.add(owner);
			frame.pack();
			frame.setLocation(100, 100);
			frame.setAutoRequestFocus(false); // test only: the desktop tests in this JVM keep the focus
			frame.setVisible(true);
		});
		try {
			// the X server places a new window a moment after it is shown
			Robot robot = new Robot();
			robot.waitForIdle();
			JLabel content = new JLabel("Vorschlag");
			// show is called on a new BPopup, while isShowing and hide below are static and act on
			// the popup showing at the time.
			SwingUtilities.invokeAndWait(() -> new BPopup<>(content).show(owner));
			robot.waitForIdle();
			SwingUtilities.invokeAndWait(() -> {
				assertTrue(BPopup.isShowing());
				// The content's top must sit at the owner's bottom edge on screen, within 2
				// pixels.
				assertEquals(owner.getLocationOnScreen().y + owner.getHeight(), content.getLocationOnScreen().y, 2);
				BPopup.hide();
				assertFalse(BPopup.isShowing());
			});
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * Looks for the toggle button among the panel's direct children, then one level down among
	 * each child's children, returning the first found or null.
	 */
	private static JButton button(MinimizablePanel panel) {
		for (Component c : panel.getComponents()) {
			if (c instanceof JButton) {
				return (JButton) c;
			}
			for (Component d : ((java.awt.Container) c).getComponents()) {
				if (d instanceof JButton) {
					return (JButton) d;
				}
			}
		}
		return null;
	}

	/**
	 * Sends a single button-1 click at (1, 1) straight to the component, without going through the
	 * event queue.
	 */
	private static void click(Component c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
	}
}
