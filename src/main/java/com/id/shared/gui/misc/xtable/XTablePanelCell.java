/*
 * A cell type whose value is itself a JPanel, which the renderer paints directly and the editor
 * hands back unchanged. The renderer clears the border, asks the base type to grow the row height
 * and column width to fit the panel, and colors it by selection state. The editor keeps the panel
 * it was given in a field, so getCellEditorValue returns that same panel with the tooltip applied.
 */
package com.id.shared.gui.misc.xtable;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class XTablePanelCell extends XTableCellType {

	protected JPanel  panel;
	protected String  toolTipText;
	
	public XTablePanelCell() {
		super();
		renderer   = new PanelRenderer();
		editor     = new PanelEditor();
		panel      = null;
	}
	
	public void setToolTipText(String s) {
		toolTipText = s;
	}

	protected class PanelRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object data, boolean isSelected, boolean hasFocus, int row, int col) {
			// A cell value that is not a JPanel throws ClassCastException.
			JPanel panel = (JPanel) data;
			
			panel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 1));
			
			XTablePanelCell.this.ensureRowHeightIsBigEnoughForComponent(table, panel, row);
			XTablePanelCell.this.ensureColumnWidthIsBigEnoughForComponent(table, panel, col);
			
			if(isSelected) {
				panel.setBackground(table.getSelectionBackground());
			} else {
				panel.setBackground(table.getBackground());
			}
			
			return panel;
		}
	}

	protected class PanelEditor extends AbstractCellEditor implements TableCellEditor {
		public Component getTableCellEditorComponent(JTable table, Object data, boolean isSelected, int row, int col) {
			panel = (JPanel) data;
			
			panel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 1));
			
			// The tooltip is applied only on the editor path, not on the renderer path.
			panel.setToolTipText(toolTipText);

			// While editing, the panel always uses the selection background, whether or not the
			// row is selected.
			panel.setBackground(table.getSelectionBackground());
			
			return panel;
		}
		
		public Object getCellEditorValue() {
			panel.setToolTipText(toolTipText);
			return panel;
		}
	}
}
