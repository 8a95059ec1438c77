/*
 * Builds a gnuplot plot command with one series per data source, reading each source's temporary
 * data file through the inherited data source manager. Each series plots the chosen x and y
 * columns, optionally in a registered line style, and the drawing mode comes from the drawLines,
 * drawSteps and drawPoints flags.
 */
package com.id.shared.gnuplot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DotPlot extends Plot {
	/**
	 * Maps a data source to a line style number emitted as "ls N"; sources without an entry get
	 * gnuplot's default style.
	 */
	private Map<DataSource, Integer> lineStyleMap = new HashMap<DataSource, Integer>();
	private boolean drawLines;
	private boolean drawSteps = false;
	private boolean drawPoints = false;
	private int rotationAngle = 0;
	/**
	 * Spalte aus der Datenquelle, die für die x-Achse verwendet werden soll (0-basiert).
	 */
	private int xColumn = 0;
	/**
	 * Spalte aus der Datenquelle, die für die y-Achse verwendet werden soll (0-basiert).
	 */
	private int yColumn = 1;
	
	@Override
	public StringBuffer getCommands() {
		StringBuffer res = super.getCommands();
		if(rotationAngle != 0) {
			res.append("set xtics nomirror rotate by " + rotationAngle);
		}
		// Ends the rotation command when one was added; otherwise it only adds an empty line.
		res.append("\n");
		res.append("plot ");
		Iterator<DataSource> iter = getDataSources().iterator();
		while(iter.hasNext()) {
			DataSource ds = iter.next();
			String tempFileName = getDataSourceManager().getDataSourceTempFileName(ds);
			
			Integer styleId = lineStyleMap.get(ds);
			String style = styleId != null ? " ls " + styleId : "";
			// Columns are stored 0-based but gnuplot counts from 1, so the defaults 0 and 1 give
			// "using 1:2".
			String s = "'" + tempFileName + "' using " + (xColumn+1) + ":" + (yColumn+1);
			
			//Datenreihe einbinden
			res.append(s);
			
			//formatierung einbinden
			res.append(style + " with ");
			
			//Titel einbinden?
			boolean needsTitle = true;
			// With drawLines off the series uses points, whatever the step flag says; with it on
			// and no steps it uses linespoints; steps plus drawPoints adds a second, untitled
			// points series over the same file, so the legend keeps one entry.
			if(drawLines) {
				if(drawSteps) {
					res.append("steps ");
					if (drawPoints) {
						res.append("title '").append(ds.getTitle()).append("'");
						needsTitle = false;
						res.append("," + s + style + " with points title ''");
					}
				} else {
					res.append("linespoints ");
				}
			} else {
				res.append("points ");
			}

			if(needsTitle) {
				res.append("title '").append(ds.getTitle()).append("'");
			}
			
			//mit Komma trennen, wenn noch weitere Daten folgen
			if(iter.hasNext()) {
				// A trailing backslash continues the plot command on the next line for the
				// following series.
				res.append(", \\");
			}
			res.append("\n");
		}
		return res;
	}
	
	public void setLineStyleForDataSource(DataSource dataSource, int lineStyleID) {
		lineStyleMap.put(dataSource, lineStyleID);
	}

	public boolean isDrawLines() {
		return drawLines;
	}

	public void setDrawLines(boolean drawLines) {
		this.drawLines = drawLines;
	}

	public boolean isDrawSteps() {
		return drawSteps;
	}

	public void setDrawSteps(boolean drawSteps) {
		this.drawSteps = drawSteps;
	}

	public boolean isDrawPoints() {
		return drawPoints;
	}

	public void setDrawPoints(boolean drawPoints) {
		this.drawPoints = drawPoints;
	}

	/**
	 * Rotiere die Beschriftung der x-Achse um X Grad.
	 * @param angle Grad der Drehung.
	 */
	public void setXRangeRotation(int angle) {
		this.rotationAngle = angle;
	}

	public int getxColumn() {
		return xColumn;
	}

	public void setxColumn(int xColumn) {
		this.xColumn = xColumn;
	}

	public int getyColumn() {
		return yColumn;
	}

	public void setyColumn(int yColumn) {
		this.yColumn = yColumn;
	}

}
