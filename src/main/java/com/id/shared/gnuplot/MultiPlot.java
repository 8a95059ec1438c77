package com.id.shared.gnuplot;

/**
 * Mehrere DotPlots in einem Plot. Noch nicht fertig.
 * 
 * 
 */
public class MultiPlot extends Plot {
}
