/*
 * Shows cells whose values are themselves JLabel components, returning each label as both renderer
 * and editor after giving it the cell type's tool tip and a one-pixel empty border. Editing keeps
 * the label it was handed and returns that same object as the edited value, so the model cell ends
 * up holding the label it started with.
 */
package com.id.shared.gui.misc.xtable;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class XTableLabelCell extends XTableCellType
{
	/**
	 * Stored here rather than on a component, because each cell supplies its own label and
	 * receives the tip only when rendered or edited.
	 */
	protected String toolTipText;

	public XTableLabelCell()
	{
		renderer = new JLabelRenderer();
		editor = new JLabelEditor();
	}

	public void setToolTipText(String toolTipText)
	{
		this.toolTipText = toolTipText;
	}

	protected class JLabelRenderer implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Every value must be a JLabel; null or another type fails at the cast or the next
			// call.
			JLabel label = (JLabel) value;
			label.setToolTipText(toolTipText);
			label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			ensureRowHeightIsBigEnoughForComponent(table, label, row);
			return label;
		}
	}

	protected class JLabelEditor extends AbstractCellEditor implements TableCellEditor
	{
		private JLabel label;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			label = (JLabel) value;
			label.setToolTipText(toolTipText);
			label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			return label;
		}

		/**
		 * Relies on getTableCellEditorComponent having run first, since label starts out null.
		 */
		public Object getCellEditorValue()
		{
			label.setToolTipText(toolTipText);
			label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			return label;
		}
	}
}
