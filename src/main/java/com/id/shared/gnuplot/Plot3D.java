/*
 * Builds a 3D surface plot. It takes the base Plot commands and appends contour and hidden-surface
 * settings, its own title and x, y and z labels, and one splot command listing every data source.
 * Because these are appended after the base settings, gnuplot's later set commands replace the
 * inherited title and labels.
 */
package com.id.shared.gnuplot;

import java.util.List;

/**
 * Ein 3D-Diagramm.
 * 
 */
public class Plot3D extends Plot {
	private String title;
	private String xLabel;
	private String yLabel;
	private String zLabel;

	/**
	 * Erzeugt ein neues 3D-Diagramm mit Titel und Achsenbeschriftungen.
	 */
	public Plot3D(String title, String xLabel, String yLabel, String zLabel) {
		super();
		this.title = title;
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		this.zLabel = zLabel;
	}

	@Override
	public StringBuffer getCommands() {
		StringBuffer buffer = super.getCommands();
		buffer.append("set contour\n");
		buffer.append("set title \"" + title + "\"\n");
		buffer.append("set xlabel \"" + xLabel + "\"\n");
		buffer.append("set ylabel \"" + yLabel + "\"\n");
		buffer.append("set zlabel \"" + zLabel + "\"\n");
		buffer.append("set hidden3d\n");
		buffer.append("splot ");
		List<DataSource> dataSources = getDataSources();
		// Sources are separated by commas: two sources give 'a' with linespoints, 'b' with
		// linespoints, with each file name taken from the data source manager.
		boolean first = true;
		for (DataSource dataSource : dataSources) {
			if (!first) {
				buffer.append(", ");
			}
			first = false;
			String dataSourceTempFileName = getDataSourceManager()
					.getDataSourceTempFileName(dataSource);
			buffer.append("'" + dataSourceTempFileName
					+ "' with linespoints");
		}
		buffer.append("\n");
		return buffer;
	}
}
