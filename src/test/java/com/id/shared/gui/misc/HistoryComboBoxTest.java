package com.id.shared.gui.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** HistoryComboBox remembers pushed entries up to its limit, the oldest going first. */
class HistoryComboBoxTest {

	@Test
	void remembersEntriesUpToItsLimit() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			HistoryComboBox box = new HistoryComboBox();
			box.setMaxHistorySize(3);
			assertFalse(box.pushEntry("rot"));
			assertFalse(box.pushEntry("grün"));
			assertFalse(box.pushEntry("blau"));
			assertFalse(box.pushEntry("rot")); // known entry: selected, not pushed again
			assertEquals("rot", box.getSelectedItem());
			assertEquals(3, box.getItemCount());
			assertTrue(box.pushEntry("gelb")); // the oldest entry, rot, goes
			assertEquals(3, box.getCurrentHistorySize());
			assertEquals("gelb", box.peekEntry());
			for (int i = 0; i < box.getItemCount(); i++) {
				assertFalse("rot".equals(box.getItemAt(i)));
			}
			assertEquals("gelb", box.popEntry());
			assertEquals(2, box.getItemCount());
			assertTrue(box.setMaxHistorySize(1)); // trims grün, keeps blau
			assertEquals("blau", box.peekEntry());
			assertEquals(1, box.getItemCount());
		});
	}
}
