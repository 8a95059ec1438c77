package com.id.shared.gui.misc.xtable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table over an XTableModel, painted by XTableUI. Each cell is rendered and edited by the renderer
 * and editor of its cell type; cells without a type use the JTable defaults.
 */
public class XTable extends JTable {

	public XTable(XTableModel model) {
		super(model);
		model.setTable(this);
	}

	public void updateUI() {
		setUI(new XTableUI());
	}

	public XTableModel getTableModel() {
		return (XTableModel) getModel();
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		XTableCellType type = getTableModel().getType(row, convertColumnIndexToModel(column));
		if(type != null && type.renderer != null) {
			return type.renderer;
		}
		return super.getCellRenderer(row, column);
	}

	public TableCellEditor getCellEditor(int row, int column) {
		XTableCellType type = getTableModel().getType(row, convertColumnIndexToModel(column));
		if(type != null && type.editor != null) {
			return type.editor;
		}
		return super.getCellEditor(row, column);
	}

	/**
	 * Sets each column's preferred width to the widest of its heading and the cells that lie in
	 * that column alone (cells spanning several columns are left out).
	 */
	public void updateColumnWidths() {
		XTableModel m = getTableModel();
		int spacing = getIntercellSpacing().width;
		for(int col=0; col<getColumnCount(); col++) {
			TableColumn column = getColumnModel().getColumn(col);
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if(headerRenderer == null && getTableHeader() != null) {
				headerRenderer = getTableHeader().getDefaultRenderer();
			}
			int width = 0;
			if(headerRenderer != null) {
				Component c = headerRenderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, col);
				width = c.getPreferredSize().width;
			}
			for(int row=0; row<getRowCount(); row++) {
				int cell = m.getMapping(row, col);
				if(cell == col && col < m.getColumnCount(row) && m.getCelSpan(row, cell) == 1) {
					Component c = prepareRenderer(getCellRenderer(row, col), row, col);
					width = Math.max(width, c.getPreferredSize().width + spacing);
				}
			}
			column.setPreferredWidth(width);
		}
	}
}
