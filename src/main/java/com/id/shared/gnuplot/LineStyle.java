package com.id.shared.gnuplot;

import java.awt.Color;
import java.util.Locale;

/**
 * Defines a numbered gnuplot line style that plot clauses reference through "ls" and its index.
 */
public class LineStyle implements GnuPlotElement {
	private int index = 0;
	private int lineType = 0;
	private Color color = Color.BLUE;
	private int lineWidth = 1;
	private int pointType = 0;
	private float pointSize = 1;
	
	public LineStyle(int index, int type, Color color, int width, int pointType, float size) {
		this.index = index;
		this.lineType = type;
		this.color = color;
		this.lineWidth = width;
		this.pointType = pointType;
		this.pointSize = size;
	}
	
	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}
	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @return the pointSize
	 */
	public float getPointSize() {
		return pointSize;
	}
	/**
	 * @param pointSize the pointSize to set
	 */
	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
	}
	/**
	 * @return the pointType
	 */
	public int getPointType() {
		return pointType;
	}
	/**
	 * @param pointType the pointType to set
	 */
	public void setPointType(int pointType) {
		this.pointType = pointType;
	}
	/**
	 * @return the type
	 */
	public int getLineType() {
		return lineType;
	}
	/**
	 * @param type the type to set
	 */
	public void setLineType(int type) {
		this.lineType = type;
	}
	
	public StringBuffer getCommands() {
		StringBuffer res = new StringBuffer();
		res.append("set style line ");
		res.append(String.valueOf(index));
		res.append(" linetype ").append(lineType);
		res.append(" linewidth ").append(lineWidth);
		res.append(" linecolor rgbcolor \"#");
		// Colour as lowercase hex without alpha, e.g. Color.BLUE gives #0000ff.
		res.append(String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
		res.append("\"");
		res.append(" pointtype ").append(pointType);
		// Locale.US with %3.1f gives one decimal and a dot, e.g. 1 becomes "1.0".
		res.append(" pointsize ").append(String.format(Locale.US, "%3.1f", pointSize));
		res.append("\n");
		return res;
	}
}
