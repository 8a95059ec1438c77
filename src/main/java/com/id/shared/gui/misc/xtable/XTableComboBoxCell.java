/*
 * Shows a cell as a combo box whose list is filled through setItems, and edits it by choosing from
 * that list. The editor returns the shared box after selecting the cell's value by index or by
 * item, and closing its popup ends the edit; the table then stores the selected index as an
 * Integer. The renderer reads the same shared box for the item at an Integer index, its list
 * renderer and its tool tip, so rendering and editing both depend on setItems having filled the
 * box first.
 */
package com.id.shared.gui.misc.xtable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class XTableComboBoxCell extends XTableCellType
{
	protected JComboBox comboBox;

	public XTableComboBoxCell()
	{
		renderer = new JComboBoxRenderer();
		editor = new JComboBoxEditor();
		this.comboBox = new JComboBox();
		// Closing the list commits the current selection at once, so a pick needs no further click
		// elsewhere in the table.
		comboBox.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent arg0)
			{
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0)
			{
				editor.stopCellEditing();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent arg0)
			{
			}
		});
	}

	public void setToolTipText(String text)
	{
		comboBox.setToolTipText(text);
	}

	/**
	   @param comboBox
	   dieses Objekt muss ein DefaultComboBoxModel besitzen
	**/
	public void setComboBox(JComboBox comboBox)
	{
		this.comboBox = comboBox;
	}

	/**
	 * Replaces the list in the given order; an empty vector leaves the box empty. Cells stored as
	 * indices then point into the new items, so changing the list changes what existing Integer
	 * values show.
	 */
	public void setItems(java.util.Vector items)
	{
		comboBox.removeAllItems();
		for (int i = 0; i < items.size(); ++i)
		{
			comboBox.addItem(items.elementAt(i));
		}
	}

	/**
	 * Same as the Vector form, for an ArrayList.
	 */
	public void setItems(java.util.ArrayList items)
	{
		comboBox.removeAllItems();
		for (int i = 0; i < items.size(); ++i)
		{
			comboBox.addItem(items.get(i));
		}
	}

	protected class JComboBoxRenderer implements TableCellRenderer
	{
		private final JComboBox renderBox = new JComboBox();

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// An Integer is taken as an index into the box's list and anything else as the item
			// itself; rows are drawn with a separate box, so an edit in progress keeps its selection.
			Object item = value;
			if (value instanceof Integer)
			{
				// For example, with items A, B, C an Integer value of 2 draws C.
				item = comboBox.getItemAt(((Integer) value).intValue());
			}
			// Holding only the one item makes it the selected entry, so the closed render box
			// shows it.
			renderBox.removeAllItems();
			renderBox.addItem(item);
			// Sharing the editor's list renderer makes drawn rows look like the box being edited.
			renderBox.setRenderer(comboBox.getRenderer());
			renderBox.setToolTipText(comboBox.getToolTipText());
			comboBox.setBorder(null);
			renderBox.setBorder(null);

			return renderBox;
		}
	}

	protected class JComboBoxEditor extends AbstractCellEditor implements TableCellEditor
	{
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// An Integer selects by position, matching what getCellEditorValue stores; for example
			// 0 selects the first item.
			if (value instanceof Integer)
			{
				comboBox.setSelectedIndex(((Integer) value).intValue());
			}
			else
			{
				comboBox.setSelectedItem(value);
				comboBox.setBorder(null);
				return comboBox;
			}
			return comboBox;
		}

		public Object getCellEditorValue()
		{
			// Gives -1 when nothing is selected.
			return new Integer(comboBox.getSelectedIndex());
		}
	}
}
