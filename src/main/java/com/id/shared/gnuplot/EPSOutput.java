/*
 * Appends gnuplot's colour, dashed EPS terminal command to the inherited set-output line.
 */
package com.id.shared.gnuplot;

public class EPSOutput extends FileOutput {

	@Override
	public StringBuffer getCommands() {
		StringBuffer res = super.getCommands();
		res.append("set terminal postscript eps noenhanced color dashed 10\n");
		return res;
	}
	
	
}
