package com.id.shared.gui.misc.xtable;

/**
 * One cell of an XTableModel: its value and its properties (type, span, font, colours).
 */
public class XTableCell {

	protected Object               data;
	protected XTableCellProperties properties = new XTableCellProperties();

	public XTableCell(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public XTableCellProperties getProperties() {
		return properties;
	}

	/**
	 * Frees the cell type, which gives back what it holds (a date cell its picker).
	 */
	public void free() {
		if(properties.getType() != null) {
			properties.getType().free();
		}
	}

	public String toString() {
		return String.valueOf(data);
	}
}
