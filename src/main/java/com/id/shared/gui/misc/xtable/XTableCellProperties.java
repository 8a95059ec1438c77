package com.id.shared.gui.misc.xtable;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Look and type of one XTable cell: font, bold flag, colours, column span and cell type. New cells
 * take the table font and colours of the look and feel and span one column.
 */
public class XTableCellProperties {

	public static final Font  standardFont            = UIManager.getFont("Table.font");
	public static final Color standardForegroundColor = UIManager.getColor("Table.foreground");
	public static final Color standardBackgroundColor = UIManager.getColor("Table.background");

	protected Font           font            = standardFont;
	protected boolean        bold            = false;
	protected Color          foregroundColor = standardForegroundColor;
	protected Color          backgroundColor = standardBackgroundColor;
	protected int            span            = 1;
	protected XTableCellType type;

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public boolean getBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color color) {
		foregroundColor = color;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
	}

	public int getSpan() {
		return span;
	}

	public void setSpan(int span) {
		this.span = span;
	}

	public XTableCellType getType() {
		return type;
	}

	public void setType(XTableCellType type) {
		this.type = type;
	}
}
