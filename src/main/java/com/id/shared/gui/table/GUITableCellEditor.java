package com.id.shared.gui.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 
 * If the instance of a cell value is a component, just the editing is delegated
 * to this component, so any kind of GUI component can be injected into table
 * cells.
 * 
 */
public class GUITableCellEditor extends AbstractCellEditor implements
		TableCellEditor {

	private Object editorValue = null;

	/**
	 * Mouse drags do not select the cell. Every other event does, including a null one.
	 */
	public boolean shouldSelectCell(EventObject anEvent) {
		boolean b = true;
		if (anEvent instanceof MouseEvent) {
			b = ((MouseEvent) anEvent).getID() != MouseEvent.MOUSE_DRAGGED;
		}
		return b;
	}

	public Object getCellEditorValue() {
		return getEditorValue();
	}

	/**
	 * A Component value is its own editor. Any other value gets a read-only placeholder label.
	 * Either way the value is kept and returned by getCellEditorValue.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		setEditorValue(value);
		if (value instanceof Component)
			return (Component) value;
		return new JLabel("Not Editable");
	}

	protected Object getEditorValue() {
		return editorValue;
	}

	protected void setEditorValue(Object newValue) {
		this.editorValue = newValue;
	}

}
