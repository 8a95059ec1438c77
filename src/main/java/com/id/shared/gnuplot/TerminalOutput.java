/*
 * Picks gnuplot's on-screen terminal from os.name: windows when the name starts with Windows,
 * ignoring case, otherwise X11.
 */
package com.id.shared.gnuplot;

/**
 * Ausgabe nach Standarddevice
 * 
 */
public class TerminalOutput extends Output {
	@Override
	public StringBuffer getCommands() {
		StringBuffer buffer = new StringBuffer("set terminal ");
		String os = System.getProperty("os.name");
		if (os.toLowerCase().startsWith("windows")) {
			buffer.append("windows\n");
		} else {
			buffer.append("X11\n");
		}
		return buffer;
	}
}
