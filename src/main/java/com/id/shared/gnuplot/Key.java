/*
 * Base for legend settings: getCommands turns the stack order, justification, invert, reverse,
 * box, spacing, width, height and title fields into one gnuplot set key line. It writes the
 * negative form of each option that is switched off.
 */
package com.id.shared.gnuplot;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class Key implements GnuPlotElement {
	/** Marken vertikal darstellen. */
	public static final int VERTICAL = 1;
	/** Markierungen horizontal darstellen. */
	public static final int HORIZONTAL = 2;
	/** Marken linksbündig. */
	public static final int LEFT = 0;
	/** Marken rechtsbündig. */
	public static final int RIGHT = 1;
	/**
	 * VERTICAL and RIGHT share the value 1 and LEFT is 0, so the stack-order and justification
	 * fields must be compared only with their own constants.
	 */
	private int stackOrder = VERTICAL;
	private int justification = LEFT;
	private boolean reverse = false;
	private boolean invert = false;
	private boolean box = true;
	private String title = "Key";
	/**
	 * You can use spacing to change spacing in any of the layout modes, to
	 * scale the pitch between consecutive lines (in vertical mode) or between
	 * the consecutive columns (in horizontal mode) by the factor X.
	 */
	private double spacing = 1.25;
	private int width = 0;
	private int height = 0;
	
	
	public StringBuffer getCommands() {
		StringBuffer res = new StringBuffer();
		res.append("set key ");
		// Any value other than VERTICAL, not only HORIZONTAL, yields horizontal.
		if(stackOrder == VERTICAL) {
			res.append("vertical ");
		} else {
			res.append("horizontal ");
		}
		
		// Likewise, any justification other than LEFT yields Right; the capitalised keywords align
		// the text inside the key.
		if(justification == LEFT) {
			res.append("Left ");
		} else {
			res.append("Right ");
		}
		
		if(invert) {
			res.append("invert ");
		} else {
			res.append("noinvert ");
		}
		
		if(reverse) {
			res.append("reverse ");
		} else {
			res.append("noreverse ");
		}
		
		if(box) {
			res.append("box ");
		} else {
			res.append("nobox ");
		}
		
		// A US locale makes the decimal separator a point, so the default 1.25 prints as 1.25. The
		// default limit of three fraction digits turns 1.23456 into 1.235.
		res.append("spacing " + NumberFormat.getInstance(Locale.US).format(spacing) + " ");
		
		res.append("width " + width + " ");
		res.append("height " + height + " ");
		
		// The title goes inside single quotes exactly as set.
		res.append("title '").append(title).append("' ");
		res.append("\n");
		return res;
	}


	public int getStackOrder() {
		return stackOrder;
	}


	public void setStackOrder(int stackOrder) {
		this.stackOrder = stackOrder;
	}


	public boolean isInvert() {
		return invert;
	}


	public void setInvert(boolean invert) {
		this.invert = invert;
	}


	public int getJustification() {
		return justification;
	}


	public void setJustification(int justification) {
		this.justification = justification;
	}


	public boolean isReverse() {
		return reverse;
	}


	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}


	public boolean isBox() {
		return box;
	}


	public void setBox(boolean box) {
		this.box = box;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public int getHeight() {
		return height;
	}


	public void setHeight(int height) {
		this.height = height;
	}


	public double getSpacing() {
		return spacing;
	}


	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}


	public int getWidth() {
		return width;
	}


	public void setWidth(int width) {
		this.width = width;
	}


	
}
