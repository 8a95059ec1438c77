/*
 * A cell type in which one JSpinner serves as both renderer and editor. A change listener on the
 * spinner stops editing on every value change, so each spin of the spinner commits its value
 * straight to the model. Because the renderer also calls setValue on that shared spinner, it hands
 * off to the table's default renderer whenever the spinner is the active editor.
 */
package com.id.shared.gui.misc.xtable;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class XTableSpinnerCell extends XTableCellType {

	protected JSpinner spinner;
	
	public XTableSpinnerCell() {
		// SpinnerNumberModel's no-argument constructor gives an unbounded integer model starting
		// at 0 with step 1.
		this(new SpinnerNumberModel());
	}
	
	public XTableSpinnerCell(SpinnerModel model) {
		super();
		renderer   = new JSpinnerRenderer();
		editor     = new JSpinnerEditor();
		spinner    = new JSpinner();
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				XTableSpinnerCell.this.editor.stopCellEditing();
			}
		});
		setSpinnerModel(model);
	}
	
	public void setToolTipText(String s) {
		spinner.setToolTipText(s);
	}
	
	public void setSpinnerModel(SpinnerModel m) {
		spinner.setModel(m);
	}
	
	protected class JSpinnerRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object data, boolean isSelected, boolean hasFocus, int row, int col) {
			// Painting other cells with the shared spinner while it is being edited would
			// overwrite the value being edited, so those cells are drawn with the default renderer
			// instead.
			if (table.getEditorComponent() == spinner) {
				return table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, data, isSelected, hasFocus, row, col);
			}
			// JSpinner.setValue throws IllegalArgumentException when the cell value does not fit
			// the spinner's model.
			spinner.setValue(data);
			spinner.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			return spinner;
		}
	}

	protected class JSpinnerEditor extends AbstractCellEditor implements TableCellEditor {
		public Component getTableCellEditorComponent(JTable table, Object data, boolean isSelected, int row, int col) {
			spinner.setValue(data);
			spinner.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			return spinner;
		}
		
		public Object getCellEditorValue() {
			// Returns whatever value the spinner currently holds, which the change listener has
			// already committed.
			return spinner.getValue();
		}
	}
}
