/*
 * Writes text and data sources to files in the platform's default character set, overwriting any
 * existing file. A data source becomes one tab-separated line per row. I/O failures are printed to
 * standard error and are not passed to the caller.
 */
package com.id.shared.gnuplot;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GnuPlotUtils {
	private static final Logger logger = LoggerFactory.getLogger(GnuPlotUtils.class);

	/**
	 * A relative name resolves against the process's current directory.
	 */
	public static void writeToFile(final CharSequence content, final String fileName) {
		writeToFile(content, new File(fileName));
	}
		
	public static void writeToFile(final CharSequence content, final File file) {
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			out.append(content);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveDataSource(DataSource dataSource, String filename) {
		saveDataSource(dataSource, new File(filename));
	}
	
	public static void saveDataSource(DataSource dataSource, File file) {
		if (dataSource==null) {
			throw new IllegalArgumentException("null-Wert für DataSource-Objekt nicht erlaubt.");
		} else if (file==null) {
			throw new IllegalArgumentException("null-Wert für Datei nicht erlaubt.");
		}
		// Only a source titled exactly "3D-Plot" gets blank lines between blocks of equal
		// second-column values.
		boolean is3DPlot = false;
		if (dataSource.getTitle().equals("3D-Plot")) {
			 is3DPlot = true;
		}
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			int rowCount = dataSource.getRowCount();
			int colCount = dataSource.getColumnCount();
			String firstCol = "";
			for (int row=0; row<rowCount; row++) {
				StringBuilder lineBuilder = new StringBuilder();
				for (int col=0; col<colCount; col++) {
					if (col!=0) {
						lineBuilder.append("\t");
					}
					// 3D-Plot: Leerzeile, sobald sich der Wert der zweiten Spalte ändert
					if (is3DPlot && col == 1) {
						// Example: second-column values "1", "1", "2" write a blank line before
						// row 0, because the remembered value starts empty, and another before row
						// 2. The blank line comes before the row's own text, which is only written
						// after its last column.
						String curFirstCol = dataSource.getValue(row, col);
						if (!curFirstCol.equals(firstCol)) {
							out.newLine();
						}
						firstCol = curFirstCol;
					}
					lineBuilder.append(dataSource.getValue(row, col));
				}
				// A source with no columns writes no lines at all, not empty ones.
				if (lineBuilder.length()>0) {
					out.append(lineBuilder);
					out.newLine();
				}
			}
			out.close();
			logger.info("Datei geschrieben: " + file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
}
