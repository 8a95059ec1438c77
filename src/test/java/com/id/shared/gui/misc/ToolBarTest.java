/*
 * Builds a ToolBar with one tool button whose action hands its event on to the bar. It checks that
 * the bar tells its listener the command "save", and that setEnabled with that command disables
 * the button. It also checks that a click on the grip label hides the content pane while the grip
 * shows the bar's title.
 */
package com.id.shared.gui.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A ToolBar tells its ToolbarActionListeners the command of the tool used; its grip folds it. */
class ToolBarTest {

	@Test
	void toolsReachListenersAndGripFolds() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ToolBar bar = new ToolBar("Werkzeuge");
			List<String> used = new ArrayList<>();
			// The listener records each event's name, which must be the action's name, "save", as
			// asserted after the click.
			bar.addToolbarActionChangeListener(e -> used.add(e.getName()));
			AbstractAction save = new AbstractAction("save") {
				public void actionPerformed(ActionEvent e) {
					bar.actionPerformed(e); // the caller's action hands its event on to the toolbar
				}
			};
			ToolBar.ToolButton button = bar.addToolButton("Speichern", save, "Speichert");
			assertEquals(1, bar.getToolCount());
			button.doClick();
			assertEquals(List.of("save"), used);
			// Tools are addressed by the command name of their action, not by the button's text.
			bar.setEnabled("save", false);
			assertFalse(button.isEnabled());

			assertTrue(bar.getContentPane().isVisible());
			ToolBarPanel.GripLabel grip = null;
			// The grip is looked up among the bar's direct children; the last match found is kept.
			for (java.awt.Component c : bar.getComponents()) {
				if (c instanceof ToolBarPanel.GripLabel) {
					grip = (ToolBarPanel.GripLabel) c;
				}
			}
			grip.dispatchEvent(new MouseEvent(grip, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			assertFalse(bar.getContentPane().isVisible());
			assertEquals("Werkzeuge", grip.getText());
		});
	}
}
