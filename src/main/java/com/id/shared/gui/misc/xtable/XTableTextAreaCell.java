/*
 * Table cell type that shows a stored string through a JLabel renderer and edits it in a JTextArea
 * editor. Both are returned by inner classes that read the enclosing instance's text and
 * components. The same label and text area are reused for every render and every edit of this
 * cell. A left double click inside the text area is caught by the cell's own mouse listener and
 * stops editing, after which the table reads the text area's content as the edited value.
 */
package com.id.shared.gui.misc.xtable;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class XTableTextAreaCell extends XTableCellType implements MouseListener, KeyListener {

	// TextArea
	protected JTextArea textArea;

	protected JLabel lb;

	// text
	protected java.lang.String text = "";

	/**
	 * Free integer tag kept for callers; nothing in this class reads it.
	 */
	protected int tag;

	public XTableTextAreaCell ( String text ) {
		
		// Renderer
		this.renderer = new JTextAreaRenderer ();

		// Editor
		this.editor = new JTextAreaEditor ();

		this.textArea = new JTextArea();

		this.lb = new JLabel();

		this.text = text;

		// Registering the cell itself as mouse listener is what lets mouseClicked end editing on a
		// double click.
		this.textArea.addMouseListener ( this );

	}

	public XTableTextAreaCell ( ) {
		
		// Renderer
		this.renderer = new JTextAreaRenderer ();

		// Editor
		this.editor = new JTextAreaEditor ();

		this.textArea = new JTextArea();

		this.lb = new JLabel();

		this.textArea.addMouseListener ( this );
		
	}

	/**
	 *
	 * Setting a tooltip
	 *
	 * @param s
	 */
	public void setToolTipText ( java.lang.String s ) {
		this.textArea.setToolTipText ( s );
	}

	/**
	 *
	 * Returning of the Text
	 *
	 * @return
	 *
	 */
	public String toString () {
		
		return this.text;
		
	}
	
	/**
	 *
	 * Setting of a Tag
	 *
	 * @param tag
	 *
	 */
	public void setTag ( int tag ) {
		
		this.tag = tag;
		
	}
	
	/**
	 *
	 * Returns of the Tag
	 *
	 * @return tag
	 *
	 */
	public int getTag ( ) {
		
		return this.tag;
		
	}
	
	/**
	 *
	 * Renderer - TextArea
	 *
	 */

	protected class JTextAreaRenderer implements TableCellRenderer {

		/**
		 * Ignores the value argument and always shows the text field, so the cell displays its
		 * stored text whatever the model holds; the one-pixel empty border is set again on each
		 * call.
		 */
		public Component getTableCellRendererComponent ( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

			lb.setText ( text );
			
			// correct lines
			lb.setBorder ( BorderFactory.createEmptyBorder ( 1, 1, 1, 1 ) );

			return lb;

		}

	}

	/**
	 *
	 * Editor - TextArea
	 *
	 */

	protected class JTextAreaEditor extends AbstractCellEditor implements TableCellEditor {

		public Component getTableCellEditorComponent ( JTable table, Object object, boolean b, int i1, int i2 ) {

			// Each edit starts from the stored text, not from what the text area held after an
			// earlier edit.
			textArea.setText ( text );

			//correct lines
			textArea.setBorder ( BorderFactory.createEmptyBorder ( 1, 1, 1, 1 ) );

			return textArea;

		}

		public boolean isCellEditable ( EventObject event ) {

			// A mouse event with a click count of one or more starts editing, and one carrying no
			// clicks does not; key and programmatic requests always do.
			if ( event instanceof MouseEvent ) {

				// The cell could be edited if at least 1 click.
				return (((MouseEvent) event).getClickCount() >= 1 );

			} else return true;

		}

		public Object getCellEditorValue () {

			// The edited string is read from the text area; the text field is not changed here.
			return textArea.getText ();

		}

	}

	/**
	 *
	 * Editing stops and the text will be accepted when double click
	 *
	 */

	public void mouseClicked ( MouseEvent me ) {

		MouseEvent event = me;

		// Only a left-button double click on this cell's text area commits; stopCellEditing from
		// AbstractCellEditor notifies the table, which then takes getCellEditorValue.
		if ( event.getSource () == this.textArea && event.getButton () == MouseEvent.BUTTON1 && event.getClickCount () == 2 ) ((JTextAreaEditor) this.editor).stopCellEditing ();

	}

	public void keyTyped ( KeyEvent event ) {
	}

	public void keyPressed ( KeyEvent event ) {

	}

	public void keyReleased ( KeyEvent event ) {

	}

	public void mousePressed ( MouseEvent event ) {

	}

	public void mouseReleased ( MouseEvent event ) {

	}

	public void mouseEntered ( MouseEvent event ) {

	}

	public void mouseExited ( MouseEvent event ) {

	}

}
