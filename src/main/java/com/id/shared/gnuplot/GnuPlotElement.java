package com.id.shared.gnuplot;

/**
 * Element, das GnuPlot-Kommandos liefert.
 */

public interface GnuPlotElement {
	/**
	 * Each call returns a new buffer of newline-terminated script lines, which subclasses extend.
	 */
	StringBuffer getCommands();
}
