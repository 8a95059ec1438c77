/*
 * Table UI that paints only the rows inside the current clip and, within each row, walks the
 * columns using the XTable model's getMapping and getCelSpan. Each cell first gets its grid lines.
 * Then either the live editor component is laid into the cell, or a renderer is stamped through
 * the renderer pane with font, bold state and colors taken from the model. The installed table
 * must be an XTable, since every row and cell casts to it.
 */
package com.id.shared.gui.misc.xtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

public class XTableUI extends BasicTableUI {

	public XTableUI ( ) {
	}

	public void paint ( Graphics g, JComponent c ) {
		
		Rectangle graphicsClipBounds = g.getClipBounds ();
		
		// rowAtPoint returns -1 outside the rows, so the first row falls back to 0 and the last to
		// the final row. With 20-pixel rows and a clip from y=40 to y=100, rows 2 through 5 are
		// painted; with no rows end becomes -1 and nothing is drawn.
		int start = table.rowAtPoint ( new Point ( 0, graphicsClipBounds.y ) );
		
		int end = table.rowAtPoint ( new Point ( 0, graphicsClipBounds.y + graphicsClipBounds.height ) );
		
		if ( start < 0 ) start = 0;
		
		if ( end < 0 ) end = table.getRowCount () - 1;
		
		for ( int row = start ; row <= end ; row++ ) {

			drawRow ( row, g );

		}

	}

	/**
	 *
	 * drawing a row
	 *
	 * @param row
	 * @param g
	 */
	private void drawRow ( int row, Graphics g ) {
		
		Rectangle graphicsClipBounds = g.getClipBounds ();
		
		XTableModel m = ((XTable ) table).getTableModel ();
		
		int column = 0;
		
		int columnCount = m.getColumnCount ();
		
		while ( column < columnCount ) {
			
			int realColumn = column;
			
			// The rectangle is taken for the loop position before mapping, while drawing and the
			// span use the column returned by getMapping.
			Rectangle cellRect = table.getCellRect ( row, realColumn, true );
			
			realColumn = m.getMapping ( row, realColumn );
			
			if ( cellRect.intersects ( graphicsClipBounds ) ) drawCell ( row, realColumn, g, cellRect );
            
			// getCelSpan must return at least 1 here, otherwise the loop never advances.
			column += m.getCelSpan ( row, realColumn );
            
		}
	}

	/**
	 *
	 * drawing a cell
	 *
	 * @param row
	 * @param column
	 * @param g
	 * @param rect
	 *
	 */
	private void drawCell ( int row, int column, Graphics g, Rectangle rect ) {
		
		// Margins are split around the cell before painting: with a column margin of 2 the content
		// starts 1 pixel to the right and is 2 pixels narrower.
		int rowMargin = table.getRowMargin ();
		
		int columnMargin = table.getColumnModel ().getColumnMargin ();

		// Grid lines
		if ( table.getShowHorizontalLines () || table.getShowVerticalLines () ) {
			
			Color gridColor = g.getColor ();
			
			g.setColor ( table.getGridColor () );
			
			if ( table.getShowHorizontalLines () ) {
				
				// Lines sit one pixel left of and above the cell rectangle; the saved graphics
				// color is restored afterwards.
				g.drawLine ( rect.x - 1, rect.y - 1, rect.x - 1 + rect.width, rect.y - 1 );
				
				g.drawLine ( rect.x - 1, rect.y - 1 + rect.height, rect.x - 1 + rect.width, rect.y - 1 + rect.height );
				
			}
			
			if ( table.getShowVerticalLines () ) {
				
				g.drawLine ( rect.x - 1, rect.y - 1, rect.x - 1, rect.y - 1 + rect.height );
				
				g.drawLine ( rect.x - 1 + rect.width, rect.y - 1, rect.x - 1 + rect.width, rect.y - 1 + rect.height );
				
			}
			
			g.setColor ( gridColor );
			
		}

		// Space for Grid
		rect.setBounds ( rect.x + columnMargin / 2, rect.y + rowMargin / 2, rect.width - columnMargin, rect.height - rowMargin );

		// editing comp
		if ( table.isEditing () && table.getEditingRow () == row && table.getEditingColumn () == column ) {
			
			// For the cell being edited only the editor component's font and bounds are set; it is
			// not painted here.
			Component component = table.getEditorComponent ();
			
			component.setFont ( table.getFont () );
			
			component.setBounds ( rect );
			
			component.validate ();
			
		} else {
			
			TableCellRenderer renderer = table.getCellRenderer ( row, column );
			
			Component component = null;
			
			try {
				
				component = table.prepareRenderer ( renderer, row, column);
				
				XTableModel m = ((XTable) table).getTableModel ();
				
				Font font = null;
				
				// A bold cell gets a bold variant derived from the model font for that cell.
				if ( m.getBold ( row, column ) ) {

					// Bold
					font = m.getFont ( row, column ).deriveFont ( Font.BOLD );
					
				} else {

					// normal
					font = m.getFont ( row, column );
					
				}

				component.setFont ( font );
				
				component.setForeground ( m.getForegroundColor ( row, column ) );
				
				// Selection is checked per row, so every cell of a selected row takes the model's
				// selected colors, overriding the cell colors set just before.
				if ( table.isRowSelected ( row ) ) {
					
					component.setBackground ( m.getSelectedBackgroundColor () );
					
					component.setForeground ( m.getSelectedForegroundColor () );
					
				} else {
					
					component.setBackground ( m.getBackgroundColor ( row, column ) );
					
				}
				
				// A disabled table paints on its own background. An unparented renderer is then
				// added to rendererPane, and with both grid lines shown it is painted one pixel
				// smaller in each direction so the lines stay visible.
				if ( !table.isEnabled () ) component.setBackground ( table.getBackground () );
				
				// no parents
				if ( component.getParent () == null ) rendererPane.add ( component );

				// cell paint
				if ( table.getShowHorizontalLines () && table.getShowVerticalLines () ) rendererPane.paintComponent ( g, component, table, rect.x, rect.y, rect.width - 1, rect.height - 1, true );

					else rendererPane.paintComponent ( g, component, table, rect.x, rect.y, rect.width, rect.height, true );
					
			} catch ( Exception e ) {
				// Any failure while preparing or painting leaves this cell unpainted and only
				// prints the stack trace.
				e.printStackTrace ();
			}
		}
	}
}
