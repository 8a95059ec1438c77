/*
 * Checks ViewTabPanel's bookkeeping when views are removed. Each view has a toggle button in the
 * tool bar, which is the panel's first child. After a removal, the remaining tabs must still
 * select their own views, and removing the active view must show the first remaining one and
 * select its tab.
 */
package com.id.shared.gui.misc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** ViewTabPanel shows one view at a time and selects a view through its tab button. */
class ViewTabPanelTest {

	private View a, b, c;
	private ViewTabPanel panel;

	/**
	 * Builds a fresh panel with views A, B and C in that order; the second test removes C as the
	 * active view.
	 */
	private void addThreeViews() {
		panel = new ViewTabPanel();
		a = new View(null, "A");
		b = new View(null, "B");
		c = new View(null, "C");
		panel.addView(a);
		panel.addView(b);
		panel.addView(c);
	}

	/**
	 * The tab buttons sit in view order in the tool bar at position 0 of the panel.
	 */
	private JToggleButton tab(int index) {
		return (JToggleButton) ((JToolBar) panel.getComponent(0)).getComponent(index);
	}

	@Test
	void tabAfterARemovedViewSelectsItsOwnView() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			addThreeViews();
			panel.removeView(a);
			tab(0).doClick(); // the tab of B
		});
		// Checked in a second event-thread task, after anything the click queued has run.
		SwingUtilities.invokeAndWait(() -> assertSame(b, panel.getSelectedView()));
	}

	@Test
	void removingTheActiveViewShowsTheFirstRemainingOne() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			addThreeViews();
			panel.removeView(c);
			assertSame(a, panel.getSelectedView());
			assertNull(c.getParent());
			assertTrue(a.isVisible());
			assertFalse(b.isVisible());
			assertTrue(tab(0).isSelected());
		});
	}
}
