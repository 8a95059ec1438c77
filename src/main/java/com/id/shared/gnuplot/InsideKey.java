/*
 * Adds a position to the legend: after the inherited full set key line, a second set key line
 * names each position flag set in the bit mask.
 */
package com.id.shared.gnuplot;

public class InsideKey extends Key {
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 4;
	public static final int BOTTOM = 8;
	public static final int CENTER = 16;
	
	private int position = LEFT;
	
	
	public InsideKey(int position, String title) {
		super();
		this.position = position;
		setTitle(title);
	}


	public int getPosition() {
		return position;
	}


	public void setPosition(int position) {
		this.position = position;
	}
	
	@Override
	public StringBuffer getCommands() {
		StringBuffer res = super.getCommands();
		res.append("set key ");
		// Flags are separate bits and combine with OR: TOP | RIGHT, which is 6, yields "set key
		// right top".
		if ((position & LEFT) != 0) {
			res.append("left ");
		}
		if ((position & RIGHT) != 0) {
			res.append("right ");
		}
		if ((position & TOP) != 0) {
			res.append("top ");
		}
		if ((position & BOTTOM) != 0) {
			res.append("bottom ");
		}
		if ((position & CENTER) != 0) {
			res.append("center ");
		}
		res.append("\n");
		return res;
	}
	
	
 
}
