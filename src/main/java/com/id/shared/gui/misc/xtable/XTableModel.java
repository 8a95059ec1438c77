/*
 * A Swing table model that holds a ragged grid of XTableCell objects, where a row may have fewer
 * cells than the widest row, together with per-cell font, colors, bold flag, span and cell type.
 * Every setData variant rebuilds the cell grid, colCountRow and colCount, and then calls
 * initMapping, which rebuilds dataMapping from displayed columns to cell indexes; setCelSpan
 * rewrites one row of that mapping. forceRepaint defers the structure-change event and the
 * column-width update to the Swing event thread. Saving, restoring, loading and storing column
 * widths all read the JTable given to setTable, so that call must come first.
 */
package com.id.shared.gui.misc.xtable;

import com.id.shared.UserProperties;
import com.id.shared.app.util.IntSet;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class XTableModel extends AbstractTableModel {

	protected String       headings[];          // The text in the table headings
	/**
	 * One array per row, each as long as that row's own cell count, not as long as colCount.
	 */
	protected XTableCell[] data[];              // The data to show in the table
	/**
	 * Sized rowCount by colCount; entry [r][c] is the index in data[r] of the cell shown in
	 * displayed column c.
	 */
	protected int          dataMapping[][];     // Mapping from data to displayed stuff
	
	protected int          colCountRow[];       // Number of columns/cells per row.
	/**
	 * setHeadings sets this to the heading count, and the setData variants only ever raise it, so
	 * it never drops below a wider row loaded earlier.
	 */
	protected int          colCount;            // This is the maximum number of columns in all rows
	protected int          rowCount;
	protected Color        selectedBackgroundColor;
	protected Color        selectedForegroundColor;
	protected JTable       xTable;               // Maintain a reference to the table instance
	protected IntSet       editableCols;
	protected String       tableName;
	
	public XTableModel() {
		super();
		data         = new XTableCell[0][0];
		headings     = new String[0];
		colCount     = 0;
		rowCount     = 0;
		initMapping();
		// Selection colors come from the Tree look-and-feel defaults, so selected cells match tree
		// selection; the setters below override them.
		selectedBackgroundColor = UIManager.getDefaults().getColor("Tree.selectionBackground");
		selectedForegroundColor = UIManager.getDefaults().getColor("Tree.selectionForeground");
	    editableCols            = new IntSet();
	}
	
	public XTableModel(List lis) {
		this();
		setData(lis);
	}
	
	public void setTable(JTable table) {
		this.xTable = table;
	}
	
	public void setHeadings(List<String> list) {
		// A null list is treated as no headings, which gives zero columns.
		if(list == null) {
			list = new ArrayList();
		}
		colCount = list.size();
		headings = new String[colCount];
		list.toArray(headings);
		// Rebuilt because colCount changed; a row wider than the new count is clamped inside
		// initMapping.
		initMapping();
	}
	
	public void setHeadings(String _headings[]) {
		headings = _headings;
		colCount = headings.length;
		initMapping();
	}
	
	/**
	 * @return Returns a String array representing the current headings of the table
	 */
	public String[] getHeadings() {
		return headings;
	}
	
	/**
	 * The given list consist of sub-lists. The sub-lists consists of XTableCell-Objects
	 */
	public void setDataSimpleTableCells(List<List> list) {
		setDataSimpleTableCells(list, null);
	}
	
	/**
	 * Elements must already be XTableCell objects and are stored as given, with no default cell
	 * type set; the cast below throws ClassCastException otherwise.
	 */
	public void setDataSimpleTableCells(List<List> list, Runnable afterRepaint) {
		rowCount     = list.size();
		data         = new XTableCell[rowCount][];
		colCountRow  = new int[rowCount];  
		for(int i=0; i<rowCount; i++) {
			List list2 = list.get(i);
			colCountRow[i] = list2.size();
			data[i] = new XTableCell[colCountRow[i]]; 
			for(int j=0; j<colCountRow[i]; j++) {
				data[i][j] = (XTableCell) list2.get(j); 
			}
			if(colCountRow[i] > colCount) {
				colCount = colCountRow[i];
			}
		}
		// No immediate structure event is fired here, only the deferred one in forceRepaint.
		initMapping();
		forceRepaint(afterRepaint);
	}

	public void setData(List lis) {
		setData(lis, null);
	}
		
	public void setData(List lis, Runnable afterRepaint) {
		rowCount     = lis.size();
		data         = new XTableCell[rowCount][];
		colCountRow  = new int[rowCount];  
		for(int i=0; i<rowCount; i++) {
			List list;
			// A non-list element becomes a one-cell row: for ["a", ["b","c"]] the rows hold 1 and
			// 2 cells, colCount is at least 2 and row 0 maps to [0, 0].
			if(lis.get(i) instanceof List) {
				list = (List) lis.get(i);
			} else {
				list = new ArrayList();
				list.add(lis.get(i));
			}
			colCountRow[i] = list.size();
			data[i] = new XTableCell[colCountRow[i]]; 
			for(int j=0; j<colCountRow[i]; j++) {
				data[i][j] = new XTableCell(list.get(j));
				// Each cell gets its own new standard type, so listeners added later through
				// addCellEditorListener reach only that cell.
				data[i][j].getProperties().setType( new XTableStandardCell() );
			}
			if(colCountRow[i] > colCount) {
				colCount = colCountRow[i];
			}
		}
		initMapping();
		// Fired at once as well as again later in forceRepaint, so the table sees the new size
		// before the next event cycle.
		fireTableStructureChanged();
		forceRepaint(afterRepaint);
	}

	public void setData(Object _data[][]) {
		setData(_data, null);
	}
	
	public void setData(Object _data[][], Runnable afterRepaint) {
		rowCount     = _data.length;
		data         = new XTableCell[rowCount][];
		colCountRow  = new int[rowCount];  
		for(int i=0; i<rowCount; i++) {
			colCountRow[i] = _data[i].length;
			data[i] = new XTableCell[colCountRow[i]]; 
			for(int j=0; j<colCountRow[i]; j++) {
				data[i][j] = new XTableCell(_data[i][j]);  
				data[i][j].getProperties().setType( new XTableStandardCell() );
			}
			if(colCountRow[i] > colCount) {
				colCount = colCountRow[i];
			}
		}
		initMapping();
		forceRepaint(afterRepaint);
	}
	
	/**
	 * Set the table to be repainted on the next EDT-cycle
	 */
	public void forceRepaint(Runnable afterRepaint) {
		// Runs later on the event thread, so a call from any thread refreshes the table once the
		// current event has been handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableStructureChanged();
				if(xTable != null && xTable instanceof XTable) {
					((XTable) xTable).updateColumnWidths();
				}
				if(afterRepaint != null) {
					// Queued again rather than run here, so it runs only after the column-width
					// update and the repaint work just queued.
					SwingUtilities.invokeLater(afterRepaint);
				}
			}
		});
	}
	
	/**
	 * LIFO store of width arrays, so nested saveColWidths/restoreColWidths pairs restore in
	 * reverse order.
	 */
	private final Stack savedColWidths = new Stack();
	
	public void saveColWidths() {
		// Reads the widths shown right now; xTable must be set first or this throws
		// NullPointerException.
		TableColumnModel tcm = xTable.getColumnModel();
		final int array[] = new int[tcm.getColumnCount()];
		for(int i=0; i<array.length; i++) {
			array[i] = tcm.getColumn(i).getWidth(); 	
		}
		savedColWidths.push(array);
	}
	
	public void restoreColWidths() {
		if(savedColWidths != null && savedColWidths.size() > 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					TableColumnModel tcm = xTable.getColumnModel();
					// The pop happens inside the deferred task, not at the moment restoreColWidths
					// is called.
					int array[] = (int[]) savedColWidths.pop();
					// Stops at the shorter of the current column count and the saved array, so a
					// table that gained or lost columns still restores the columns both share.
					for(int i=0; i<tcm.getColumnCount() && i<array.length; i++) {
						// Applied as preferred widths, so the table's resize mode may still adjust
						// the final sizes.
						tcm.getColumn(i).setPreferredWidth(array[i]);
					}
				}
			});
		}
	}

	/**
	 * Gives each row an identity mapping up to its own cell count, and points every column beyond
	 * it at its last cell: colCount 4 with 2 cells gives [0, 1, 1, 1].
	 */
	public void initMapping() {
		dataMapping  = new int[rowCount][colCount];
		for(int i=0; i<rowCount; i++) {
			int j;
			int l = colCountRow[i];
			if(l > colCount) l = colCount;
			for(j=0; j<l; j++) {
				dataMapping[i][j] = j;
			}
			for(j=l; j<colCount; j++) {
				// A row with no cells gets -1 in every column.
				dataMapping[i][j] = l-1;
			}
		}
	}
	
	/**
	 * Prints the mapping, the cells and the spans to standard output; nothing is printed when
	 * there are no rows.
	 */
	public void printDebugInfo() {
		if(data.length > 0) {
			System.out.println("Mapping:");
			for(int i=0; i<rowCount; i++) {
				for(int j=0; j<colCount; j++) {
					if(j>0) {
						System.out.print(", ");
					}
					System.out.print(dataMapping[i][j]);
				}
				System.out.println();
			}
			System.out.println("O-Daten:");
			for(int i=0; i<rowCount; i++) {
				for(int j=0; j<colCountRow[i]; j++) {
					if(j>0) {
						System.out.print(", ");
					}
					System.out.print(data[i][j]);
				}
				System.out.println();
			}
			System.out.println("Cel-Span:");
			for(int i=0; i<rowCount; i++) {
				for(int j=0; j<colCountRow[i]; j++) {
					if(j>0) {
						System.out.print(", ");
					}
					System.out.print(data[i][j].getProperties().getSpan());
				}
				System.out.println();
			}
		}
	}
		
	/**
	 * Silently ignores indexes outside the row's own cells.
	 */
	public void setCelSpan(int row, int col, int span) {
		if(row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row]) {
			return;
		}
		data[row][col].getProperties().setSpan(span);
		int j=0;
		// Rebuilds the row's mapping by giving each cell as many displayed columns as its span:
		// spans [1, 2, 1] with colCount 4 give [0, 1, 1, 2]. If the spans add up to less than
		// colCount, the trailing entries keep their old values.
		for(int i=0; i<colCountRow[row]; i++) {
			for(int k=0; k<data[row][i].getProperties().getSpan() && j<colCount; k++) {
				dataMapping[row][j++] = i;
			}
		}
	}
	
	public int getColumnCount() {
		return colCount;
	}
	
	public int getColumnCount(int row) {
		return colCountRow[row];
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public int getMapping(int row, int col) {
		if(row < 0 || row >= dataMapping.length || col < 0 || col >= dataMapping[row].length) {
			// Out-of-range indexes map to themselves, so callers get a usable index without a
			// bounds check.
			return col;
		} else {
			return dataMapping[row][col];
		}
	}
	
	public int getCelSpan(int row, int col) {
		int result;
		try {
			// The column is checked against colCount, not against the row's own cell count, so a
			// column past the row's last cell throws in data[row][col] and the catch turns that
			// into span 1.
			if(row < 0 || row >= dataMapping.length || col < 0 || col >= dataMapping[row].length || data[row][col] == null || data[row][col].getProperties() == null) {
				result = 1;
			} else {
				result = data[row][col].getProperties().getSpan();
			}
		} catch(Exception e) {
			result = 1;
		}
		return result;
	}
	
	public Font getFont(int row, int col) {
		// Out-of-range or empty cells fall back to the shared defaults of XTableCellProperties, so
		// renderers always get a value.
		if(colCountRow == null || row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row] || data[row][col] == null) {
			return XTableCellProperties.standardFont;
		}
		return data[row][col].getProperties().getFont();
	}
	
	public Color getForegroundColor(int row, int col) {
		if(colCountRow == null || row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row] || data[row][col] == null) {
			return XTableCellProperties.standardForegroundColor;
		}
		return data[row][col].getProperties().getForegroundColor();
	}

	public Color getBackgroundColor(int row, int col) {
		if(colCountRow == null || row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row] || data[row][col] == null) {
			return XTableCellProperties.standardBackgroundColor;
		}
		return data[row][col].getProperties().getBackgroundColor();
	}
	
	public void setFont(int row, int col, Font font) {
		// Setters skip invalid indexes silently, but they expect the cell to be non-null.
		if(row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row]) {
			return;
		}
		data[row][col].getProperties().setFont(font);
	}

	public void setBold(int row, int col, boolean value) {
		if(row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row]) {
			return;
		}
		data[row][col].getProperties().setBold(value);
	}
	
	public boolean getBold(int row, int col) {
		if(colCountRow == null || row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row] || data[row][col] == null) {
			return false;
		}
		return data[row][col].getProperties().getBold();
	}
	
	public void setBoldRow(int row, boolean value) {
		if(row < 0 || row >= rowCount) {
			return;
		}
		for(int i=0; i<colCountRow[row]; i++) {
			data[row][i].getProperties().setBold(value);
		}
	}
	
	public void setForegroundColor(int row, int col, Color color) {
		if(row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row]) {
			return;
		}
		data[row][col].getProperties().setForegroundColor(color);
	}
	
	public void setForegroundColorRow(int row, Color color) {
		if(row < 0 || row >= rowCount) {
			return;
		}
		for(int i=0; i<colCountRow[row]; i++) {
			data[row][i].getProperties().setForegroundColor(color);
		}
	}
	
	public void setBackgroundColor(int row, int col, Color color) {
		if(row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row]) {
			return;
		}
		data[row][col].getProperties().setBackgroundColor(color);
	}
	
	public void setBackgroundColorRow(int row, Color color) {
		if(row < 0 || row >= rowCount) {
			return;
		}
		for(int i=0; i<colCountRow[row]; i++) {
			data[row][i].getProperties().setBackgroundColor(color);
		}
	}
	
	/**
	 * Changes every existing cell; cells added by a later setData get new properties again.
	 */
	public void setBackgroundColor(Color color) {
		for(int i=0; i<rowCount; i++) {
			for(int j=0; j<colCountRow[i]; j++) {
				data[i][j].getProperties().setBackgroundColor(color);
			}
		}
	}
	
	public Color getSelectedBackgroundColor() {
		return selectedBackgroundColor;
	}
	
	public void setSelectedBackgroundColor(Color color) {
		selectedBackgroundColor = color;
	}
	
	public Color getSelectedForegroundColor() {
		return selectedForegroundColor;
	}
	
	public void setSelectedForegroundColor(Color color) {
		selectedForegroundColor = color;
	}

	/**
	 * Return internal table column name (i.e. a header name for column c)
	 * 
	 * @return The requested column header
	 */
	public String getColumnName(int c) {
		if(headings != null && c >= 0 && c < headings.length) {
			return headings[c];
		} else {
			return "";
		}
	}

	/**
	 * Needed by the JTable to populate table cells
	 * 
	 * @param r
	 *            Row index
	 * @param c
	 *            Column index
	 * @return The content object of the requested cell
	 */
	public Object getValueAt(int r, int c) {
		Object result;
		// Reads data[r][c] directly without dataMapping, so a displayed column past the row's last
		// cell shows an empty string rather than the spanned cell.
		if(data == null) {
			result = "";
		} else if(r < 0 || r >= rowCount || c < 0 || c >= colCountRow[r]) {
			result = "";
		} else if(data[r][c] == null) {
			result = "";
		} else {
			result = data[r][c].getData();
		}
		return result;
	}
	
	/**
	 * The typed getters only cast; a cell of another type, or an out-of-range index that yields
	 * "", throws ClassCastException.
	 */
	public int getIntValueAt(int r, int c) {
		return ((Integer) getValueAt(r, c)).intValue();
	}
	
	public String getStringValueAt(int r, int c) {
		return (String) getValueAt(r, c);
	}
	
	public Date getDateValueAt(int r, int c) {
		return (Date) getValueAt(r, c);
	}
	
	public boolean getBoolValueAt(int r, int c){
		return ((Boolean) getValueAt(r, c)).booleanValue();
	}

	/**
	 * Needed to have the correct cell editor or renderer shown
	 * 
	 * @param c
	 *            Column index
	 * @return The table cell's (column's) class
	 */
	public Class getColumnClass(int c) {
		// The class is taken from row 0 only, so all rows are assumed to share row 0's column
		// types; with no rows, getValueAt returns "" and the class is String.
		if(getValueAt(0, c) != null) {
			return getValueAt(0, c).getClass();
		} else {
			return new String().getClass();
		}
	}

	/**
	 * Needed to update model with user-defined values
	 * 
	 * @param value
	 *            Content object
	 * @param r
	 *            Row index of content block
	 * @param c
	 *            Column index of content block
	 */
	public void setValueAt(Object value, int r, int c) {
		if(data == null) {
			return;
		}
		if(r < 0 || r >= rowCount || c < 0 || c >= colCountRow[r]) {
			return;
		}
		// Unlike getValueAt, writing goes through the mapping, so a value typed into a spanned
		// column lands in the cell that owns that span, and the update event names that cell's
		// index.
		int j = dataMapping[r][c];
		data[r][j].setData(value);
		fireTableCellUpdated(r, j);
	}
	
	public void fireCellUpdated(int r, int c) {
		if(r < 0 || r >= rowCount || c < 0 || c >= colCountRow[r]) {
			return;
		}
		fireTableCellUpdated(r, dataMapping[r][c]);
	}

	/**
	 * Resets the table and shows just a heading and a message
	 * 
	 * @param heading
	 *            Text for single column heading
	 * @param message
	 *            Message text for single cell
	 */
	public void setMessage(String heading, String message) {
		// The local array below hides the data field and is only passed on to setData.
		headings = new String[1];
		String[][] data = new String[1][1];

		headings[0] = heading;
		data[0][0] = message;
		
		// Headings go first because setHeadings is what lowers colCount to 1; setData alone would
		// keep a wider previous count.
		setHeadings(headings);
		setData(data);
	}

	public void setType(int row, int col, XTableCellType type) {
		if(row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row]) {
			return;
		}
		data[row][col].getProperties().setType(type);
	}
	
	public XTableCellType getType(int row, int col) {
		// Returns null both for invalid indexes and when the cell or its properties are missing.
		if(row < 0 || row >= rowCount || col < 0 || col >= colCountRow[row]) {
			return null;
		}
		XTableCellType result;
		try {
			result = data[row][col].getProperties().getType();
		} catch(Exception e) {
			result = null;
		}
		return result;
	}
	
	public void addCellEditorListener(int row, int col, CellEditorListener l) {
		XTableCellType ct = getType(row, col);
		if(ct != null) {
			ct.addCellEditorListener(l);
		}
	}
	
	public void addEditableCol(int col) {
		editableCols.add(col);
	}
	
	public void removeEditableCol(int col) {
		editableCols.remove(col);
	}

	/**
	 * Editability depends only on the column; the row index is ignored.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return(editableCols.contains(columnIndex));
	}

	public String toString() {
		final StringBuilder temp = new StringBuilder("{");
		int i;

		temp.append("headings = { ");
		
		for(i=0; i<headings.length; i++) {
			temp.append(headings[i]).append(", ");
		}
		if(headings.length > 0) {
			temp.setLength(temp.length()-2);
		}
		
		temp.append(" }");
		temp.append(", rowCount = ").append(rowCount).append(" (").append(data.length).append(")");
		// The figure in brackets is the length of row 0, or -1 when there is no row.
		temp.append(", colCount = ").append(colCount).append(" (").append(data.length > 0 ? data[0] != null ? data[0].length : -1 : -1).append(")");
		temp.append(" }");
	
		return temp.toString();
	}
	
	// Wenn gesetzte, dann werden die Spaltenbreiten geladen und gespeichert
	public void setTableName(String s) {
		tableName = s;
	}
	
	// Lade das Breiteneinstellungen für die Tabellenspalten
	public void loadProperties() {
		UserProperties props = UserProperties.current();
		String wert;
		int     i;
		// Reads the keys tableName_width_0, _1, and so on, in order, and stops at the first
		// missing index; a null tableName makes the keys start with "null".
		for(i=0; (wert=props.getProperty(tableName + "_width_" + i)) != null; i++) {
			final TableColumnModel tcm = xTable.getColumnModel();
			// A stored value that is not a whole number throws NumberFormatException; stored
			// widths beyond the current column count are skipped.
			final int width = Integer.parseInt(wert);
			if(i < tcm.getColumnCount()) {
				tcm.getColumn(i).setPreferredWidth(width);
			}
		}
	}
	
	// Speichere die Breiteneinstellungen für die Tabellenspalten
	public void saveProperties(UserProperties props) {
		int i;
		i = 0; 
		Enumeration e = xTable.getColumnModel().getColumns();
		while(e.hasMoreElements()){
			TableColumn tc = (TableColumn) e.nextElement();
			// Keys are numbered in the column model's current order, the same order loadProperties
			// reads back.
			props.setProperty(tableName + "_width_" + i++, String.valueOf(tc.getWidth()));
		}
		props.save();
	}
	
	public void putEmptyTable() {
		// Builds one row with an empty string for each heading and passes it through
		// setData(List), so the table shows a single blank row at full width.
		List data = new ArrayList();

		List row = new ArrayList();
		
		for(String s : headings) {
			row.add("");
		}
		data.add(row);
		setData(data);
	}
	
	/**
	 * Calls free on each non-null cell but keeps the arrays, so the model still reports the same
	 * rows until new data is set.
	 */
	public void freeData() {
		if(data != null) {
			for(XTableCell[] ca : data) {
				if(ca != null) {
					for(XTableCell c : ca) {
						if(c != null) {
							c.free();
						}
					}
				}
			}
		}
	}
}
