package com.id.shared.gnuplot;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Klasse, um Punkte aus einem Diagramm zu beschriften.
 * 
 */
public class PointLabeler implements GnuPlotElement {
	private DataSource dataSource;
	private int deltaX = 0;
	private int deltaY = 0;
	private int angle = 0;
	/**
	 * Defaults: x in column 0, y in column 1, label text in column 2.
	 */
	private int xColumn = 0;
	private int yColumn = 1;
	private int labelColumn = 2;

	/**
	 * Erzeugt einen neuen Low Level Beschrifter für die Punkte eines Diagramms.
	 * 
	 * @param dataSource
	 *            Datenquelle.
	 */
	public PointLabeler(DataSource dataSource) {
		super();
		this.dataSource = dataSource;
	}

	/**
	 * Erzeugt einen neuen Low Level Beschrifter für die Punkte eines Diagramms.
	 * 
	 * @param dataSource
	 *            Datenquelle.
	 * @param deltaX
	 *            Verschiebung in X-Richtung
	 * @param deltaY
	 *            Verschiebung in Y-Richtung
	 */
	public PointLabeler(DataSource dataSource, int deltaX, int deltaY) {
		super();
		this.dataSource = dataSource;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
	}

	@Override
	public StringBuffer getCommands() {
		StringBuffer buffer = new StringBuffer();
		String rotateSting = "";
		// An angle of 0 means no rotate clause.
		if (angle != 0) {
			rotateSting = "rotate by " + angle;
		}
		for (int i = 0; i < dataSource.getRowCount(); i++) {
			String x;
			try {
				// Numeric cells are shifted by the delta and written in US format. For example,
				// "90" with deltaX 3 gives "93".
				double value = Double.parseDouble(dataSource
						.getValue(i, xColumn));
				x = formatCoordinate(value + deltaX);
			} catch (Exception e) {
				// Cells that don't parse as numbers, such as dates, are used as quoted strings
				// without any shift.
				x = "'" + dataSource.getValue(i, xColumn) + "'";
			}
			String y;
			try {
				double value = Double.parseDouble(dataSource
						.getValue(i, yColumn));
				y = formatCoordinate(value + deltaY);
			} catch (Exception e) {
				y = "'" + dataSource.getValue(i, yColumn) + "'";
			}
			String text = dataSource.getValue(i, labelColumn);
			// The deltas also go into the offset clause. Row {"90","10","26.04.06"} with deltas 3
			// and 0 gives "set label '26.04.06' at 93,10 left offset 3, 0 ". The label text must
			// not contain single quotes.
			buffer.append(String.format(
					"set label '%s' at %s,%s %s offset %d, %d %s\n", text, x, y, "left", deltaX, deltaY, rotateSting));
		}
		return buffer;
	}

	private static String formatCoordinate(double value) {
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(Integer.MAX_VALUE);
		return format.format(value);
	}

	/**
	 * Liefert den Drehwinkel für den Text.
	 * 
	 * @return Drehwinkel.
	 */
	public int getAngle() {
		return angle;
	}

	/**
	 * Legt den Drehwinkel für den Text fest.
	 * 
	 * @param angle
	 *            Drehwinkel
	 */
	public void setAngle(int angle) {
		this.angle = angle;
	}

	/**
	 * Liefert die X-Spalte.
	 * 
	 * @return auszuwertende X-Spalte
	 */
	public int getxColumn() {
		return xColumn;
	}

	/**
	 * Setzt die X-Spalte.
	 * 
	 * @param xColumn
	 *            auszuwertende X-Spalte
	 */
	public void setxColumn(int xColumn) {
		this.xColumn = xColumn;
	}

	/**
	 * Liefert die Y-Spalte.
	 * 
	 * @return auszuwertende Y-Spalte
	 */
	public int getyColumn() {
		return yColumn;
	}

	/**
	 * Setzt die Y-Spalte.
	 * 
	 * @param yColumn
	 *            auszuwertende Y-Spalte
	 */
	public void setyColumn(int yColumn) {
		this.yColumn = yColumn;
	}

	/**
	 * Liefert die Spalte, die zur Beschriftung verwendet werden soll.
	 * 
	 * @return Spalte für die Beschriftung
	 */
	public int getLabelColumn() {
		return labelColumn;
	}

	/**
	 * Legt des Spalte fest, die zur Beschriftung verwendet werden soll.
	 * 
	 * @param labelColumn
	 *            Spalte für die Beschriftung
	 */
	public void setLabelColumn(int labelColumn) {
		this.labelColumn = labelColumn;
	}
}
