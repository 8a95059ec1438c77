/*
 * Supplies a Boolean table column with a centred check box renderer and editor, stored in the
 * inherited renderer and editor fields. Rendering and editing use two separate check boxes, so
 * painting other rows never changes the box being edited. Toggling the editor's box ends the edit
 * through the item listener, and the table then reads the new state from getCellEditorValue.
 */
package com.id.shared.gui.misc.xtable;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class XTableCheckBoxCell extends XTableCellType
{
	/**
	 * The editor's check box; each call first sets its state from the cell value before returning
	 * it. The renderer uses its own check box.
	 */
	protected JCheckBox checkBox;

	private final JCheckBox rendererCheckBox = new JCheckBox();

	public XTableCheckBoxCell()
	{
		renderer = new JCheckBoxRenderer();
		editor = new JCheckBoxEditor();
		this.checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		rendererCheckBox.setHorizontalAlignment(JCheckBox.CENTER);
		// A click fires an item event, so a single toggle commits the value without the user
		// having to leave the cell.
		checkBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				editor.stopCellEditing();
			}
		});
	}

	/**
	 * Both boxes get the text, so the tip shows the same whether a cell is only drawn or being
	 * edited.
	 */
	public void setToolTipText(String text)
	{
		checkBox.setToolTipText(text);
		rendererCheckBox.setToolTipText(text);
	}

	protected class JCheckBoxRenderer implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Casts without a type check, so every value in the column must be a non-null Boolean.
			rendererCheckBox.setSelected(((Boolean) value).booleanValue());
			rendererCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			ensureRowHeightIsBigEnoughForComponent(table, rendererCheckBox, row);
			return rendererCheckBox;
		}
	}

	protected class JCheckBoxEditor extends AbstractCellEditor implements TableCellEditor
	{
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// Values that are not Boolean, including null, give no editor component.
			if (value instanceof Boolean)
			{
				checkBox.setSelected(((Boolean) value).booleanValue());
				checkBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				return checkBox;
			}
			return null;
		}

		public Object getCellEditorValue()
		{
			return new Boolean(checkBox.isSelected());
		}
	}
}
