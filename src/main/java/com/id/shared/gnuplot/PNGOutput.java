package com.id.shared.gnuplot;

/**
 * Diese Klasse gibt das Diagramm als PNG aus.
 * 
 */
public class PNGOutput extends FileOutput {
	@Override
	public StringBuffer getCommands() {
		// Adds the PNG terminal after whatever FileOutput writes.
		StringBuffer buffer = super.getCommands();
		buffer.append("set terminal png\n");
		return buffer;
	}
}
