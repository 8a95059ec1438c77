/*
 * Demonstrates the gnuplot classes: main sends log output of the com.id packages to the console at
 * DEBUG level and then runs demo2. Both demos follow the same path: create an output target,
 * configure a plot with data sources, a key and styles, then hand the output and the plot to a
 * GnuPlot object and run it. demo2 shows a clustered histogram of an in-memory table on the screen
 * terminal. demo1 writes a dot plot with fixed axis ranges, line styles, boxes and point labels to
 * an EPS file.
 */
package com.id.shared.gnuplot;

import com.id.shared.LogUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.event.Level;

/**
 * Hauptklasse
 * 
 */
public class Main {
	/**
	 * Hauptmethode
	 * 
	 * @param args
	 *            Kommandozeilenparameter
	 */
	public static void main(String[] args) {
		// The pattern prints the date, the level padded to five characters, the class file and
		// line, then the message.
		LogUtils.addConsoleAppender("com.id", Level.DEBUG,
				"%d %5p (%C.java:%L) - %m%n");
		demo2();
	}

	private static void demo2() {
		TerminalOutput output = new TerminalOutput();
		DataSource dataSource = new DataSource() {

			// Each row is a category name followed by three values; every row has four cells,
			// which getColumnCount relies on when it reads row 0.
			private String[][] matrix = new String[][] {
					{ "Hund", "2", "4", "6" }, { "Katze", "2", "2", "5" },
					{ "Vogel", "7", "5", "5" }, { "Maus", "1", "3", "1" },
					{ "Schlange", "5", "1", "5" } };

			@Override
			public int getColumnCount() {
				return matrix[0].length;
			}

			@Override
			public Comparator getComparator(int column) {
				return null;
			}

			@Override
			public Class getDataType(int column) {
				return null;
			}

			@Override
			public int getRowCount() {
				return matrix.length;
			}

			@Override
			public String getTitle() {
				return "Demo2";
			}

			@Override
			public String getValue(int row, int column) {
				return matrix[row][column];
			}
		};

		HistogramPlot plot = new HistogramPlot();
		plot.setHistogramType(HistogramPlot.HISTOGRAM_CLUSTERED);
		plot.addDataSource(dataSource);
		plot.setBoxWidth(0.9d);
		Key key = new OutsideKey(OutsideKey.BMARGIN, OutsideKey.CENTER, "");
		key.setBox(false);
		plot.setKey(key);
		// Three legend entries, one for each value column after the name column.
		List list = new ArrayList();
		list.add("Eigenschaft 1");
		list.add("Eigenschaft 2");
		list.add("Eigenschaft 3");
		plot.setLegend(list);
		GnuPlot plot1 = new GnuPlot(output, plot);
		plot1.setInteractive(true);
		plot1.run();
	}

	private static void demo1() {
		EPSOutput output = new EPSOutput();
		output.setFileName("test.eps");
		DotPlot plot = new DotPlot();
		plot.setAutoX(false);
		plot.setMinX(0.0d);
		plot.setMaxX(100.0d);
		plot.setAutoY(false);
		plot.setMinY(0.0d);
		plot.setMaxY(100.0d);
		plot.setKey(new OutsideKey(OutsideKey.BMARGIN, OutsideKey.RIGHT, ""));
		plot.getKey().setBox(false);
		plot.registerLineStyle(new LineStyle(1, 1, Color.BLUE, 3,
				13, 1.0f));
		plot.registerLineStyle(new LineStyle(2, 1, Color.RED, 3, 13,
				1.0f));
		plot.registerLineStyle(new LineStyle(10, 1, Color.GRAY, 3,
				13, 1.0f));
		DataSource dataSource = new DataSource() {
			// The columns are x, y and a date text, matching PointLabeler's default x, y and label
			// columns 0, 1 and 2.
			private String[][] data = new String[][] {
					{ "90", "10", "26.04.06" }, { "92", "15", "01.05.06" } };

			@Override
			public String getValue(int row, int column) {
				return data[row][column];
			}

			@Override
			public int getColumnCount() {
				return 3;
			}

			@Override
			public int getRowCount() {
				return data.length;
			}

			@Override
			public String getTitle() {
				return "Java-Indexierung 27. April 2006";
			}

			@Override
			public Class getDataType(int column) {
				return String.class;
			}

			@Override
			public Comparator getComparator(int column) {
				return null;
			}
		};
		DataSource dataSource2 = new DataSource() {
			private String[][] data = new String[][] { { "77", "26" } };

			@Override
			public String getValue(int row, int column) {
				return data[row][column];
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public int getRowCount() {
				return data.length;
			}

			@Override
			public String getTitle() {
				return "Java-Indexierung 1. Mai 2006";
			}

			@Override
			public Class getDataType(int column) {
				return String.class;
			}

			@Override
			public Comparator getComparator(int column) {
				return null;
			}
		};
		// Plot.getCommands emits extra elements after the key and line styles, in the order they
		// were added.
		plot.addAdditionalElements(new LowLevelBox(80.0d, 100.0d, 0.0d, 20.0d,
				10));
		plot.addAdditionalElements(new LowLevelBox(90.0d, 100.0d, 0.0d, 10.0d,
				10));
		// Shifts each label right by 3: the first row is labeled at 93,10 with offset 3, 0.
		plot.addAdditionalElements(new PointLabeler(dataSource, 3, 0));
		plot.setLineStyleForDataSource(dataSource, 1);
		plot.addDataSource(dataSource);
		plot.addDataSource(dataSource2);
		plot.setLineStyleForDataSource(dataSource2, 2);
		plot.setTitle("Stichprobe test.ids");
		GnuPlot plot1 = new GnuPlot(output, plot);
		plot1.run();
	}
}
