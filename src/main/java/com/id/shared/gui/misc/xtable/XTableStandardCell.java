/*
 * A cell type that shows values as text in a top-aligned JLabel and edits them in a plain
 * JTextField. The renderer is one label reused for every cell it paints; each call resets its
 * text, optionally wrapped in html tags so Swing renders markup, and replaces its resize listener.
 * When the label is resized, that listener asks the base type to enlarge the row so the text fits.
 */
package com.id.shared.gui.misc.xtable;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class XTableStandardCell extends XTableCellType {

	protected String  toolTipText;
	protected boolean useHTML = false;
	
	public XTableStandardCell() {
		renderer   = new StandardRenderer();
		editor     = new DefaultCellEditor(new JTextField());
	}
	
	public XTableStandardCell(boolean useHTML) {
		this();
		this.useHTML = useHTML;
	}
	
	public void setToolTipText(String s) {
		toolTipText = s;
	}
	
	protected class StandardRenderer extends JLabel implements TableCellRenderer {
		public StandardRenderer() {
			super();
			setOpaque(true);
			setVerticalAlignment(JLabel.NORTH);
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
		
		public Component getTableCellRendererComponent(JTable table, Object data, boolean isSelected, boolean hasFocus, int row, int col) {
			// A null value shows as an empty string; any other value uses its toString.
			String s = data == null ? "" : data.toString();
			// The tooltip is set only when one is given, so a cleared tooltip never reaches a
			// label that already has one.
			if(toolTipText != null) {
				this.setToolTipText(toolTipText);
			}
			if(useHTML) {
				setText("<html>" + s + "</html>");
			} else {
				setText(s);
			}
			
			// All existing component listeners are removed first, so the reused label carries a
			// single resize listener, tied to the table and row of the latest paint.
			ComponentListener listeners[] = this.getComponentListeners();
			for(int i=0; i<listeners.length; i++) {
				this.removeComponentListener(listeners[i]);
			}
			
			this.addComponentListener(new ComponentAdapter() {
			    public void componentResized(ComponentEvent ce) {
			    	XTableStandardCell.this.ensureRowHeightIsBigEnoughForComponent(table, StandardRenderer.this, row);
			    }
			});

			return this;
		}
	}
}
