/*
 * Draws the outline of an axis-aligned rectangle as four headless gnuplot arrows in one line
 * style, from its x and y bounds.
 */
package com.id.shared.gnuplot;

import java.text.NumberFormat;
import java.util.Locale;

public class LowLevelBox implements GnuPlotElement {
	public LowLevelBox(double minX, double maxX, double minY, double maxY, int linestyle) {
		super();
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.lineStyle = linestyle;
	}
	
	private double minX, maxX, minY, maxY;
	private int lineStyle;
	
	public StringBuffer getCommands(){
		StringBuffer res = new StringBuffer();
		// A US locale with grouping off prints 1234.5 as 1234.5, not 1,234.5.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		String minXStr = nf.format(minX);
		String maxXStr = nf.format(maxX);
		String minYStr = nf.format(minY);
		String maxYStr = nf.format(maxY);
		// Edges come in the order bottom, left, right, top. With x from 0 to 2, y from 1 to 3 and
		// style 4, the first line is "set arrow from 0,1 to 2,1 nohead ls 4".
		res.append(String.format("set arrow from %s,%s to %s,%s nohead ls %d\n", minXStr, minYStr, maxXStr, minYStr, lineStyle));
		res.append(String.format("set arrow from %s,%s to %s,%s nohead ls %d\n", minXStr, minYStr, minXStr, maxYStr, lineStyle));
		res.append(String.format("set arrow from %s,%s to %s,%s nohead ls %d\n", maxXStr, minYStr, maxXStr, maxYStr, lineStyle));
		res.append(String.format("set arrow from %s,%s to %s,%s nohead ls %d\n", minXStr, maxYStr, maxXStr, maxYStr, lineStyle));
		return res;
	}
}
