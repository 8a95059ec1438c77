package com.id.shared.gui.misc.xtable;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Base of the XTable cell types: each type brings the renderer and the editor that XTable uses for
 * the cells carrying it.
 */
public abstract class XTableCellType {

	protected TableCellRenderer renderer;
	protected TableCellEditor   editor;

	public void addCellEditorListener(CellEditorListener l) {
		editor.addCellEditorListener(l);
	}

	/**
	 * Called when the cell holding this type is dropped; types holding shared resources give them
	 * back here.
	 */
	public void free() {
	}

	/**
	 * Grows the row to the preferred height of the component; a row is never shrunk here.
	 */
	protected void ensureRowHeightIsBigEnoughForComponent(JTable table, Component c, int row) {
		int height = c.getPreferredSize().height;
		if(row >= 0 && row < table.getRowCount() && table.getRowHeight(row) < height) {
			table.setRowHeight(row, height);
		}
	}

	/**
	 * Grows the column to the preferred width of the component; a column is never shrunk here.
	 */
	protected void ensureColumnWidthIsBigEnoughForComponent(JTable table, Component c, int col) {
		TableColumnModel tcm = table.getColumnModel();
		Dimension size = c.getPreferredSize();
		if(col >= 0 && col < tcm.getColumnCount() && tcm.getColumn(col).getWidth() < size.width) {
			tcm.getColumn(col).setPreferredWidth(size.width);
		}
	}
}
