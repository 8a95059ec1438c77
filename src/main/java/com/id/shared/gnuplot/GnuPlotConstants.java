/*
 * An empty interface in this package, declaring no constants or methods.
 */
package com.id.shared.gnuplot;

public interface GnuPlotConstants {
}
