package com.id.shared.print.matrix;

import com.id.shared.print.PageFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Converts plain text to ESC/P2 commands.
 * 
 */
public class EscP2Converter {

	private static final byte ESC = 0x1b;

	/**
	 * Creates an ESC command from the given param.
	 * 
	 * @param param
	 *            The param to write after the ESC char.
	 * @return The bytes for an ESC command.
	 */
	private static byte[] esc(String param) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ESC);
		try {
			out.write(param.getBytes("ascii"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	// resets the printer
	public static final byte[] RESET_PRINTER_DEFAULTS = esc("@"); //$NON-NLS-1$

	// carriage return
	public static final byte CR = 0x0d;

	// line feed
	public static final byte LF = 0x0a;

	// form feed
	public static final byte FF = 0x0c;

	// select condensed printing
	public static final byte SI = 0xf;

	// cancel condensed printing
	public static final byte DC2 = 0x12;

	// selects typeface: 0 roman, 1 sans serif, 2 courier, 3 prestige, 4
	// script
	public static final byte[] SELECT_TYPEFACE_COURIER = { 0x1b, 0x6b, 0x2 };

	// sets horizontal pitch to 12 cpi
	public static final byte[] SELECT_12_CPI = esc("M");

	// 10 cpi = 10 characters per inch
	public static final byte[] SELECT_10_CPI = esc("P");

	public static final byte[] SELECT_GERMAN_CHARSET = { 0x1b, 0x52, 0x2 };

	// selects Letter Quality (LQ) or Draft (DR) printing
	public static final byte[] SELECT_LQ = { 0x1b, 0x78, 0x1 };

	public static final byte[] SELECT_DRAFT = { 0x1b, 0x78, 0x0 };

	// assigns the Latin-1 character table to character table 1
	public static final byte[] ASSIGN_LATIN1_CHARACTER_TABLE_TO_TABLE1 = { (byte) 0x1b, 0x28, (byte) 0x74, 0x3, 0x0,
			(byte) 0x1, 0x7f, 0x1 };

	public static final byte[] SELECT_CHARACTER_TABLE1 = { 0x1b, 0x74, 0x1 };

	// sets unit for horizontal and vertical spacing
	// units are: 10/3600 inch
	public static final byte[] SET_UNIT_10_3600_INCH = { 0x1b, 0x28, 0x55, 0x1, 0x0, 0xa };

	// sets the page length in the defined unit
	public static final byte[] SET_PAGE_LENGTH_IN_DEFINED_UNIT_PREFIX = { 0x1b, 0x28, 0x43, 0x2, 0x0 };

	// sets the page format
	public static final byte[] SET_PAGE_FORMAT_PREFIX = { 0x1b, 0x28, 0x63, 0x4, 0x0 };

	// sets the line spacing in 1/360 inch
	public static final byte[] SET_N_360_INCH_LINE_SPACING_PREFIX = esc("+");

	// sets the relative horizontal position
	public static final byte[] SET_RELATIVE_HORIZONTAL_POSITION_PREFIX = { 0x1b, 0x5c };

	public static final byte[] SELECT_FONT_BY_PITCH_AND_POINT_PREFIX = { 0x1b, 0x58 };

	/**
	 * A6 landscape, 148 × 105 mm.
	 */
	private static final PageFormat DEFAULT_PAGE_FORMAT = PageFormat.A6_LANDSCAPE;
	private static final EscPVersion DEFAULT_VERSION = EscPVersion.V1;

	/**
	 * Collects every command and text byte since construction. The init() sequence is always at
	 * the start.
	 */
	private final ByteArrayOutputStream buffer;
	private final PageFormat pageFormat;
	/**
	 * At 1/360-inch resolution this is 0.18 units, which rounds to 0, so each margin move emits an
	 * offset of {0, 0}.
	 */
	private final double leftMarginInch = 1.0 / 2000.0;
	private final EscPVersion version;

	/**
	 * Creates a new instance that uses the default {@link PageFormat}.
	 */
	public EscP2Converter() {
		this(DEFAULT_PAGE_FORMAT);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param pageFormat
	 *            The page format to use (must not be <code>null</code>!).
	 */
	public EscP2Converter(final PageFormat pageFormat) {
		this(DEFAULT_VERSION, pageFormat);
	}

	public EscP2Converter(final EscPVersion version) {
		this(version, DEFAULT_PAGE_FORMAT);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param pageFormat
	 *            The page format to use (must not be <code>null</code>!).
	 */
	public EscP2Converter(final EscPVersion version, final PageFormat pageFormat) {
		this.version = version;
		this.pageFormat = pageFormat;
		this.buffer = new ByteArrayOutputStream();

		// Setup commands are written here, so getBytes() always starts with the reset and page
		// setup before any text.
		this.init();
	}

	/**
	 * @return The page format.
	 */
	public PageFormat getPageFormat() {
		return this.pageFormat;
	}

	/**
	 * @return The result of all operations as bytes.
	 */
	public byte[] getBytes() {
		return this.buffer.toByteArray();
	}

	/**
	 * Writes bytes into the internal buffer.
	 * 
	 * @param bytes
	 *            The bytes to write.
	 */
	private void write(final byte[] bytes) {
		for (final byte b : bytes) {
			this.write(b);
		}
	}

	/**
	 * Write a byte to the internal buffer.
	 * 
	 * @param b
	 *            The byte to write.
	 */
	private void write(final byte b) {
		this.buffer.write(b);
	}

	/**
	 * Initializes the ESC/P2 machine.
	 */
	private void init() {
		// Reset comes first so no earlier printer state carries over. The unit is set next because
		// the page length and format that follow are expressed in it.
		this.write(RESET_PRINTER_DEFAULTS);
		// 10/3600 inch equals 1/360 inch, which is the unit calcLengthBytes produces.
		this.write(SET_UNIT_10_3600_INCH);
		this.setPageLength();
		// 0.49 inch is 176.4 units and is sent as 176.
		this.setPageFormat(0.49, this.pageFormat.getHeightInInch());
		// 55/360 inch, about 0.153 inch per line.
		this.setLineSpacing(55);
		this.write(SELECT_TYPEFACE_COURIER);
		this.write(SELECT_12_CPI);
		// Matches the ISO-8859-1 bytes written by print(), so Latin-1 characters print as
		// themselves.
		this.write(ASSIGN_LATIN1_CHARACTER_TABLE_TO_TABLE1);
		this.write(SELECT_CHARACTER_TABLE1);
		this.setRelativeHorizontalPosition(this.leftMarginInch);
	}

	/**
	 * Sets the page length to the height of the used {@link PageFormat}.
	 */
	void setPageLength() {
		this.write(SET_PAGE_LENGTH_IN_DEFINED_UNIT_PREFIX);
		// For example, A6 landscape height 4.134 inch is 1488 units, sent as {208, 5} (5 × 256 +
		// 208).
		this.write(calcLengthBytes(this.pageFormat.getHeightInInch()));
	}

	/**
	 * Sets the page format for printing.
	 * 
	 * @param horizontal
	 *            The first value in inch.
	 * @param vertical
	 *            The second value in inch.
	 * @return This instance (for chaining).
	 */
	public EscP2Converter setPageFormat(final double horizontal, final double vertical) {
		this.write(SET_PAGE_FORMAT_PREFIX);
		// Horizontal before vertical, each as two bytes with the low byte first.
		this.write(calcLengthBytes(horizontal));
		this.write(calcLengthBytes(vertical));
		return this;
	}

	/**
	 * Sets the line spacing between lines.
	 * 
	 * @param n
	 *            The new line spacing in 1/360 inch (0 to 255).
	 * @return This instance (for chaining).
	 */
	public EscP2Converter setLineSpacing(final int n) {
		// The limit is 0..255 because the value is sent as one byte. Casting 128..255 gives a
		// negative Java byte with the same bit pattern.
		if (n < 0) {
			throw new IllegalArgumentException(String.format("Cannot set line spacing to negative value! (n = %d)", n));
		} else if (n > 255) {
			throw new IllegalArgumentException(String.format(
					"Cannot set line spacing to a value greater than 255! (n = %d)", n));
		}

		this.write(SET_N_360_INCH_LINE_SPACING_PREFIX);
		this.write((byte) n);

		return this;
	}

	/**
	 * Sets the line spacing between lines.
	 * 
	 * @param inch
	 *            The new line spacing (min. 0.0inch, max. 0.709inch).
	 * @return This instance (for chaining).
	 */
	public EscP2Converter setLineSpacing(final double inch) {
		if (inch < 0) {
			throw new IllegalArgumentException(String.format(
					"Cannot set line spacing to negative value! (inch = %f)", inch));
		} else if (inch > 0.709) {
			throw new IllegalArgumentException(String.format(
					"Cannot set line spacing to a value greater than 0.709 inch! (inch = %f)", inch));
		}

		this.setLineSpacing((int) Math.round(inch * 360));

		return this;
	}

	/**
	 * Moves the horizontal print position by the given offset.
	 * 
	 * @param inch
	 *            The horizontal offset in inch.
	 * @return This instance (for chaining).
	 */
	public EscP2Converter setRelativeHorizontalPosition(final double inch) {
		this.write(SET_RELATIVE_HORIZONTAL_POSITION_PREFIX);
		this.write(calcLengthBytes(inch));
		return this;
	}

	/**
	 * Converts a length in inch into a pair of byte values (in 1/360 inch
	 * units, low byte first) for an ESC pattern.
	 * 
	 * @param inch
	 *            The value in inch.
	 * @return The byte array containing the byte values for printing purpose.
	 */
	static byte[] calcLengthBytes(final double inch) {
		// Rounds inch × 360 to whole units and splits them into a low and a high byte; negative
		// lengths become their two's complement. For example, 0.5 inch gives 180 units, sent as
		// {180, 0}. 1 inch gives 360 units, sent as {104, 1}. Only lengths below 65536 units
		// (about 182 inch) fit in two bytes.
		int units = (int) Math.round(inch * 360);

		return new byte[] { (byte) units, (byte) (units >> 8) };
	}

	/**
	 * Selects a multi-point font for printing.
	 * <p/>
	 * <b>The multi-point feature is available only for:</b>
	 * <ul>
	 * <li>Draft mode</li>
	 * <li>30 cpi or 24 cpi pitch (with expand off)</li>
	 * <li>The height expand command is used consecutively at least 5 times</li>
	 * <li>Horizontal and vertical proportional character spacing are turned off</li>
	 * <li>Font: 0 to 7 (excluding bit image fonts)</li>
	 * </ul>
	 * 
	 * @param size
	 *            The size.
	 * @param fontID
	 *            The font ID.
	 * @return This instance (for chaining).
	 */
	public EscP2Converter selectMultipointFont(final MultipointFontSize size, final int fontID) {
		int n1 = 0;
		int n2 = 0;

		return this;
	}

	/**
	 * Selects a multi-point font for printing.
	 * 
	 * @param size
	 *            The size.
	 * @return This instance (for chaining).
	 */
	public EscP2Converter selectMultipointFont(final MultipointFontSize size) {
		// Uses font ID 0 when none is given.
		return this.selectMultipointFont(size, 0);
	}

	/**
	 * Selects a multi-point font for printing with default size.
	 * 
	 * @param fontID
	 *            The font ID.
	 * @return This instance (for chaining).
	 */
	public EscP2Converter selectMultipointFont(final int fontID) {
		return this.selectMultipointFont(MultipointFontSize.POINTS_NO_CHANGE, fontID);
	}

	/**
	 * Resets the printer to its default values.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter finish() {
		// A trailing reset makes the next job start from printer defaults.
		this.write(RESET_PRINTER_DEFAULTS);
		return this;
	}

	/**
	 * Prints plain text.
	 * 
	 * @param s
	 *            The text to print.
	 * @return This instance (for chaining).
	 */
	public EscP2Converter print(final String s) {
		try {
			// An empty string writes nothing. Characters outside Latin-1 are encoded as '?'.
			if (s.length() > 0) {
				this.write(s.getBytes("ISO-8859-1"));
			}
		} catch (final UnsupportedEncodingException e) {
			// should not happen
			e.printStackTrace();
		}

		return this;
	}

	/**
	 * Prints a line of plain text.
	 * 
	 * @param s
	 *            The text to print.
	 * @return This instance (for chaining).
	 */
	public EscP2Converter println(final String s) {
		return this.print(s).println();
	}

	/**
	 * Prints a internal new line.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter println() {
		// CR returns to the left edge and LF advances by the current line spacing. The margin
		// offset is then applied again, because CR discards it.
		this.write(CR);
		this.write(LF);
		this.setRelativeHorizontalPosition(this.leftMarginInch);

		return this;
	}

	/**
	 * Prints a form feed char.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter formFeed() {
		this.write(FF);
		return this;
	}

	/**
	 * Turns on condensed printing.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter selectCondensedPrinting() {
		this.write(SI);
		return this;
	}

	/**
	 * Cancels condensed printing.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter cancelCondensedPrinting() {
		this.write(DC2);
		return this;
	}

	/**
	 * Turns on draft printing.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter selectDraft() {
		this.write(SELECT_DRAFT);
		return this;
	}

	/**
	 * Turns on letter quality printing.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter selectLQ() {
		this.write(SELECT_LQ);
		return this;
	}

	/**
	 * Sets the horizontal pitch to 10 CPI.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter select10CPI() {
		this.write(SELECT_10_CPI);
		return this;
	}

	/**
	 * Sets the horizontal pitch to 12 CPI.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter select12CPI() {
		this.write(SELECT_12_CPI);
		return this;
	}

	/**
	 * Generates and prints an ASCII table for test purpose.
	 * 
	 * @return This instance (for chaining).
	 */
	public EscP2Converter generateASCIITable() {
		final int columnCount = 6;
		int column = 1;

		// Starts at 32 so control codes below space are not sent raw and cannot act as commands.
		// Casting to byte keeps the bit pattern for 128..255.
		for (int i = 32; i < 256; i++) {
			// Decimal and hex label, for example " 65 41: ".
			this.print(String.format("%3d %2x: ", i, i));
			this.write((byte) i);

			if (column == columnCount) {
				this.println();
				column = 1;
			} else {
				this.print("     ");
				column++;
			}
		}

		// 224 entries fill 37 rows of six with 2 left over, so this ends that last partial row.
		this.println();

		return this;
	}

}
