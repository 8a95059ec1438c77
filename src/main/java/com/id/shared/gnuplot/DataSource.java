package com.id.shared.gnuplot;

import java.util.Comparator;

/**
 * Tabular data that is written row by row, tab-separated, into a gnuplot data file.
 */
public interface DataSource {
	/** Zeilenanzahl. */
	int getRowCount();
	/** Spaltenanzahl. */
	int getColumnCount();
	/** Gibt die Daten zurück. */
	String getValue(int row, int col);
	/** Titel des Datenbestands. */
	String getTitle();	
	Class getDataType(int col);
	
	Comparator getComparator(int colIndex);
}
