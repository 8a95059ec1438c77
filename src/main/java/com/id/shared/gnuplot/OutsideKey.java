package com.id.shared.gnuplot;

/**
 * Ein Schlüssel, der außerhalb des Plots dargestellt wird.
 * 
 */
public class OutsideKey extends Key {
	/**
	 * Konstante für Abstand am linken Rand.
	 */
	public static final int LMARGIN = 1;
	/**
	 * Konstante für Abstand am rechten Rand.
	 */
	public static final int RMARGIN = 2;
	/**
	 * Konstante für Abstand am oberen Rand.
	 */
	public static final int TMARGIN = 3;
	/**
	 * Konstante für Abstand am unteren Rand.
	 */
	public static final int BMARGIN = 4;
	/**
	 * Konstante für linke Ausrichtung.
	 */
	public static final int LEFT = 1;
	/**
	 * Konstante für rechte Ausrichtung.
	 */
	public static final int RIGHT = 2;
	/**
	 * Konstante für Ausrichtung am oberen Rand.
	 */
	public static final int TOP = 3;
	/**
	 * Konstante für Ausrichtung am unteren Rand.
	 */
	public static final int BOTTOM = 4;
	/**
	 * Konstante für mittige Ausrichtung.
	 */
	public static final int CENTER = 5;

	/**
	 * One of the *MARGIN constants. Any other value falls back to "lmargin" in getCommands.
	 */
	private int margin;
	/**
	 * One of LEFT, RIGHT, TOP, BOTTOM or CENTER. Any other value falls back to "center".
	 */
	private int direction;

	/**
	 * Erzeugt einen neuen Schlüssel für die Außenränder.
	 * 
	 * @param margin
	 *            Abstand
	 * @param direction
	 *            Ausrichtung
	 * @param title
	 *            Titel des Schlüssels
	 */
	public OutsideKey(int margin, int direction, String title) {
		super();
		this.margin = margin;
		this.direction = direction;
		setTitle(title);
	}

	/**
	 * Liefert die Ausrichtung.
	 * 
	 * @return Ausrichtung
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * Legt die Ausrichtung fest.
	 * 
	 * @param direction
	 *            Ausrichtung
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Liefert den Abstand.
	 * 
	 * @return Abstand
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * Legt den Abstand fest.
	 * 
	 * @param margin
	 *            Abstand.
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	@Override
	public StringBuffer getCommands() {
		// The base key's commands come first, then the placement line. For example, BMARGIN with
		// CENTER gives "set key bmargin center".
		StringBuffer buffer = super.getCommands();
		String marginString = "lmargin";
		// Margin and direction constants share values (LMARGIN and LEFT are both 1), so passing
		// them in swapped order raises no error.
		switch (margin) {
		case LMARGIN:
			marginString = "lmargin";
			break;
		case RMARGIN:
			marginString = "rmargin";
			break;
		case TMARGIN:
			marginString = "tmargin";
			break;
		case BMARGIN:
			marginString = "bmargin";
			break;
		}
		String directionString = "center";
		switch (direction) {
		case LEFT:
			directionString = "left";
			break;
		case RIGHT:
			directionString = "right";
			break;
		case TOP:
			directionString = "top";
			break;
		case BOTTOM:
			directionString = "bottom";
			break;
		case CENTER:
			directionString = "center";
			break;
		}
		buffer.append("set key ").append(marginString).append(" ").append(
				directionString).append("\n");
		return buffer;
	}
}
