package com.id.shared.gnuplot;

/**
 * Diese Klasse stellt die Ausgabedefinition für einen Plot dar.
 * 
 */
public abstract class Output implements GnuPlotElement {
	/**
	 * Führt nach dem Plotten eine optionale Nachbearbeitung durch.
	 */
	public void postprocess() {
	}
}
