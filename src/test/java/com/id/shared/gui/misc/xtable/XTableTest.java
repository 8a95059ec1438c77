/*
 * Checks that edits made through XTable's cell editors reach its XTableModel. It covers a plain
 * two-column table, a row of five typed cells (text, check box, combo, spinner, date), and a
 * check-box cell type shared by two rows. Each test builds the model and frame in one event-thread
 * task and asserts in a second, so the frame is shown first. close disposes the frame after each
 * test.
 */
package com.id.shared.gui.misc.xtable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.michaelbaranov.microba.calendar.DatePicker;

/** XTable cells edited through their editors end up in the model. Swing calls run on the EDT. */
class XTableTest {
	/**
	 * Set by showTable; close disposes it after each test, so each test has to call showTable.
	 */
	private JFrame frame;
	private XTable table;
	private XTableModel model;

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** The README's example: one XTable in a frame. */
	@Test
	void readmeExampleShowsAndEditsTable() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			model = new XTableModel();
			model.setHeadings(new String[] { "Name", "Wert" });
			model.setData(new Object[][] { { "Länge", "12 cm" }, { "Breite", "4 cm" } });
			// Only column 1 is editable, so editCellAt refuses (0, 0) and opens a text field on
			// (0, 1).
			model.addEditableCol(1);
			showTable();
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(2, table.getRowCount());
			assertEquals("Wert", table.getColumnName(1));
			assertTrue(table.getColumnModel().getColumn(0).getPreferredWidth() > 0);
			assertTrue(!table.editCellAt(0, 0) && table.editCellAt(0, 1));
			((JTextField) table.getEditorComponent()).setText("13 cm");
			// Stopping the edit writes the text field's value back into the model.
			table.getCellEditor().stopCellEditing();
			assertEquals("13 cm", model.getStringValueAt(0, 1));
		});
	}

	@Test
	void typedCellsEditThroughTheirEditors() throws Exception {
		// The picker is given 15:30 on that day; the model must hand back the same day at midnight
		// in the default time zone.
		java.time.LocalDate day = java.time.LocalDate.of(2023, 11, 14);
		Date date = Date.from(day.atTime(15, 30).atZone(java.time.ZoneId.systemDefault()).toInstant());
		Date midnight = Date.from(day.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
		SwingUtilities.invokeAndWait(() -> {
			XTableComboBoxCell combo = new XTableComboBoxCell();
			// The combo cell stores the index of the chosen item: it starts at 0 and must read 2
			// after index 2 is selected.
			combo.setItems(new java.util.ArrayList<>(Arrays.asList("rot", "grün", "blau")));
			List<XTableCell> row = Arrays.asList(cell("alt", new XTableStandardCell()), cell(Boolean.FALSE, new XTableCheckBoxCell()),
					cell(0, combo), cell(1, new XTableSpinnerCell()), cell(null, new XTableDateCell()));
			model = new XTableModel();
			model.setHeadings(new String[] { "Text", "Ja", "Farbe", "Zahl", "Datum" });
			// A single row whose cells each carry their own type, set through the cell properties.
			model.setDataSimpleTableCells(List.of(row));
			for (int i = 0; i < 5; i++) {
				model.addEditableCol(i);
			}
			showTable();
		});
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(0, 0);
			((JTextField) table.getEditorComponent()).setText("neu");
			table.getCellEditor().stopCellEditing();
			assertEquals("neu", model.getStringValueAt(0, 0));

			table.editCellAt(0, 1);
			((JCheckBox) table.getEditorComponent()).doClick(); // a toggle ends editing by itself
			assertTrue(model.getBoolValueAt(0, 1));

			table.editCellAt(0, 2);
			((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(2);
			table.getCellEditor().stopCellEditing();
			// The combo cell keeps the selected index as an int, not the item's text.
			assertEquals(2, model.getIntValueAt(0, 2));

			table.editCellAt(0, 3);
			((JSpinner) table.getEditorComponent()).setValue(5); // a change ends editing by itself
			assertEquals(5, model.getIntValueAt(0, 3));

			table.editCellAt(0, 4);
			try {
				((DatePicker) table.getEditorComponent()).setDate(date); // the picker ends editing by itself
			} catch (java.beans.PropertyVetoException e) {
				throw new AssertionError(e);
			}
			assertEquals(midnight, model.getDateValueAt(0, 4)); // the pool's pickers keep no time
			// No stopCellEditing was called for the date, so editing must have ended through the
			// picker itself.
			assertTrue(!table.isEditing());
		});
	}

	/** Rows of one column share one cell type, so drawing another row must not touch the edit. */
	@Test
	void drawingAnotherRowLeavesTheEditedCheckBox() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			XTableCheckBoxCell check = new XTableCheckBoxCell();
			model = new XTableModel();
			model.setHeadings(new String[] { "Ja" });
			model.setDataSimpleTableCells(List.of(List.of(cell(Boolean.FALSE, check)), List.of(cell(Boolean.TRUE, check))));
			model.addEditableCol(0);
			showTable();
		});
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(0, 0);
			// Rendering row 1 goes through the same XTableCheckBoxCell that is editing row 0; the
			// edit must stay open and row 0 must keep false.
			table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
			assertTrue(table.isEditing());
			assertFalse(model.getBoolValueAt(0, 0));
		});
	}

	/** Shows an XTable over model in a frame; runs on the event thread. */
	private void showTable() {
		// Also sets the table field, which the tests read in their second event-thread task.
		frame = new JFrame("XTable");
		frame.add(new JScrollPane(table = new XTable(model)));
		frame.pack();
		frame.setAutoRequestFocus(false); // test only: the desktop tests in this JVM keep the focus
		frame.setVisible(true);
	}

	/**
	 * Wraps a value in an XTableCell and sets its type in the cell's properties; one type object
	 * may serve several cells, as in the shared check-box test.
	 */
	private static XTableCell cell(Object value, XTableCellType type) {
		XTableCell c = new XTableCell(value);
		c.getProperties().setType(type);
		return c;
	}
}
