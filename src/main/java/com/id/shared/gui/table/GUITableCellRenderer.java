/*
 * Renders cells whose value is itself a Component by returning that component; any other value
 * goes to the default renderer. Across calls it keeps the tallest preferred height seen and one
 * width per column, growing the table's row height and fixing each column's width from the first
 * component it renders. That state is guarded by this object's lock, and
 * resetMaximumCellDimensions clears it so the next renders measure again.
 */
package com.id.shared.gui.table;

import com.id.shared.Utils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This table cell renderer renders a cell of the table by layouting the
 * component set as cell value in the available space.
 * 
 */
public class GUITableCellRenderer extends DefaultTableCellRenderer {

	private int maxRowHeight = 0;
	private int[] columnWidths = new int[0];

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		if (!(value instanceof Component)) {
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}

		Component result = (Component) value;
		if (table == null) {
			return result;
		}
		
		Dimension cellDimension = result.getPreferredSize();
		synchronized (this) {
			// Row height only grows: components 20, 30 and 25 pixels high give row heights 20, 30,
			// 30.
			if (maxRowHeight < cellDimension.height) {
				maxRowHeight = cellDimension.height;
				table.setRowHeight(maxRowHeight);
			}
			columnWidths = Utils.ensureLength(columnWidths,table.getColumnCount(), -1);
			// Entries below zero mark columns not yet measured, so only the first component in a
			// column sets its width.
			if (columnWidths[column] < 0) {
				columnWidths[column] = cellDimension.width;
				TableColumn columnOfTable = table.getColumn(table
						.getColumnName(column));
				columnOfTable.setPreferredWidth(columnWidths[column]);
			}
		}
		return result;
	}

	protected synchronized void resetMaximumCellDimensions() {
		maxRowHeight = 0;
		columnWidths = new int[0];
	}
}
