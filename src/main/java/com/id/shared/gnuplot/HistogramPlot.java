package com.id.shared.gnuplot;

import java.util.ArrayList;
import java.util.List;

/**
 * Histogramm plot.
 * Die Legende muss selbst gesetzt werden, oder Default muss genutzt werden! Allerdings muss dann
 * die erste DataSource auch die finale sein. Sie bestimmt das Format der Auswertung (also wieviel
 * Legendenelemente angegeben werden müssen.
 *
 */

public class HistogramPlot extends Plot {
	/**
	 * Row stacked histogram.
	 */
	public static final int HISTOGRAM_ROWSTACKED = 0;
	/**
	 * Clustered histograms.
	 */
	public static final int HISTOGRAM_CLUSTERED = 1;

	/**
	 * Type of the histogram. Either HISTOGRAM_ROWSTACKED or HISTOGRAM_CLUSTERED
	 */
	private int histogramType;
	private double boxWidth = 1.0;

	private double gap = 1.0;

	private List<String> legend;

	/**
	 * Fixes the y minimum at 0 and leaves the y maximum empty.
	 */
	public HistogramPlot() {
		super();
		setAutoY(false);
		setMinY("0");
		setMaxY("");
	}
	
	public int getHistogramType() {
		return histogramType;
	}

	/**
	 * Setzt den (gnuplot)Sytle des Histograms.
	 * @param histogramType
	 *            Either HISTOGRAM_ROWSTACKED or HISTOGRAM_CLUSTERED
	 */
	public void setHistogramType(int histogramType) {
		this.histogramType = histogramType;
	}

	@Override
	public StringBuffer getCommands() {
		StringBuffer buf = super.getCommands();
		buf.append("set style data histogram\n");
		// Any other type value writes no histogram style line.
		switch (histogramType) {
			case HISTOGRAM_ROWSTACKED:
				buf.append("set style histogram rowstacked\n");
				break;

			case HISTOGRAM_CLUSTERED:
				buf.append("set style histogram cluster gap " + gap + "\n");
				break;
		}
		buf.append("set style fill solid border -1\n");
		buf.append("set boxwidth " + boxWidth + "\n");
		// Only the first data source is plotted, so one must have been added before this.
		DataSource dataSource = getDataSources().get(0);
		String tempFileName = getDataSourceManager().getDataSourceTempFileName(dataSource);

		buf.append("plot '" + tempFileName + "' ");
		// Column 1 holds the x tic labels and each later column is one bar series. For example, 4
		// columns give "using 2:xtic(1)", "'' using 3" and "'' using 4", where '' reuses the same
		// file.
		for (int i=0; i<dataSource.getColumnCount()-1; ++i) {
			if (i == 0) {
				// A non-null legend needs at least columnCount-1 entries.
				if (legend != null) {
					buf.append("using 2:xtic(1) ti '" + legend.get(i) + "'");
				}
				else {
					buf.append("using 2:xtic(1)");
				}
			}
			else {
				if (legend != null) {
					buf.append(",'' using " + (i+2) + " ti '" + legend.get(i) + "'");
				}
				else
					buf.append(",'' using " + (i+2) + "");
			}
		}
		buf.append("\n");
		return buf;
	}

	@Override
	public void addDataSource(DataSource ds) {
		// NOTE Nur ein DataSource wird verwendet
		if (getDataSources().size() == 0) {
			super.addDataSource(ds);
			if (legend == null) {
				legend = new ArrayList<String>();
				for (int i=0; i<ds.getColumnCount()-1; ++i) {
					legend.add(String.valueOf(i));
				}
			}
		}
	}

	public double getBoxWidth() {
		return boxWidth;
	}

	public void setBoxWidth(double boxWidth) {
		this.boxWidth = boxWidth;
	}

	public double getGap() {
		return gap;
	}

	public void setGap(double gap) {
		this.gap = gap;
	}

	public List<String> getLegend() {
		return legend;
	}

	public void setLegend(List<String> legend) {
		this.legend = legend;
	}

}
