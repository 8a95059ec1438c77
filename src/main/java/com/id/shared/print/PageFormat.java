package com.id.shared.print;

public enum PageFormat {
	/**
	 * Sizes are in millimetres, width first. Each landscape entry swaps the width and height of
	 * its portrait twin.
	 */
	A4_LANDSCAPE(297, 210), A4_PORTRAIT(210, 297), A5_LANDSCAPE(210, 148), A5_PORTRAIT(148, 210), A6_LANDSCAPE(148, 105), A6_PORTRAIT(
			105, 148);

	private static final double CM_PER_INCH = 2.54;

	private double width;
	private double height;

	PageFormat(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the width
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @return the width in inch
	 */
	public double getWidthInInch() {
		return calcMMtoInch(width);
	}

	/**
	 * @return the height
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * @return the height in inch
	 */
	public double getHeightInInch() {
		return calcMMtoInch(height);
	}

	/**
	 * Calculates mm into inches.
	 * 
	 * @param mm
	 *            The value in mm to transform.
	 * @return The value converted into inch.
	 */
	public static double calcMMtoInch(double mm) {
		// There are 25.4 mm per inch. For example, the A6 landscape height of 105 mm gives about
		// 4.134 inch.
		return mm / 25.4;
	}
}
