/*
 * Builds a byte stream of ESC/P printer commands and text in an in-memory buffer. The constructor
 * checks the top margin and at once writes a setup sequence. Callers then chain print, println,
 * positioning and mode calls, each appending bytes, and read the result with getBytes, usually
 * after finish. Text is encoded as Cp437, except for characters found in a fixed table, which are
 * sent as their own byte sequences. Lengths in inches become printer units written as low byte,
 * high byte.
 */
package com.id.shared.print.matrix;

import com.id.shared.print.PageFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscPConverter {

	private static final Logger logger = LoggerFactory
			.getLogger(EscPConverter.class);

	private static final byte ESC = 27;

	/**
	 * Puts ESC in front of the ASCII bytes of s, so esc("@") gives the bytes 27 and '@'.
	 */
	private static byte[] esc(String s) {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		ba.write(ESC);
		try {
			ba.write(s.getBytes("ascii"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ba.toByteArray();
	}

	public static final byte[] RESET_PRINTER_DEFAULTS = esc("@");
	public static final byte CR = (byte) 13;
	public static final byte LF = (byte) 10;
	public static final byte FF = (byte) 12;
	public static final byte SI = (byte) 15;
	public static final byte DC2 = (byte) 18;
	public static final byte[] SELECT_TYPEFACE_COURIER = new byte[] { ESC,
			(byte) 'k', 2 };

	public static final byte[] SELECT_15_CPI = esc("g");
	public static final byte[] SELECT_12_CPI = esc("M");
	public static final byte[] SELECT_10_CPI = esc("P");

	public static final byte[] SELECT_GERMAN_CHARSET = new byte[] { ESC,
			(byte) 'R', 2 };
	/**
	 * Takes one CHARSET_ byte after it; selectCharset and the special mapping both use it.
	 */
	public static final byte[] SELECT_CHARSET_PREFIX = new byte[] { ESC,
			(byte) 'R' };
	public static final byte CHARSET_USA = 0;
	public static final byte CHARSET_FRANCE = 1;
	public static final byte CHARSET_GERMANY = 2;
	public static final byte CHARSET_UK = 3;
	public static final byte CHARSET_DENMARK1 = 4;
	public static final byte CHARSET_SWEDEN = 5;
	public static final byte CHARSET_ITALY = 6;
	public static final byte CHARSET_SPAIN1 = 7;
	public static final byte CHARSET_JAPAN_ENGLISH = 8;
	public static final byte CHARSET_NORWAY = 9;
	public static final byte CHARSET_DENMARK2 = 10;
	public static final byte CHARSET_SPAIN2 = 11;
	public static final byte CHARSET_LATIN_AMERICA = 12;
	public static final byte CHARSET_KOREA = 13;
	public static final byte CHARSET_LEGAL = 64;

	public static final byte[] SELECT_LQ = new byte[] { ESC, (byte) 'x', 1 };
	public static final byte[] SELECT_DRAFT = new byte[] { ESC, (byte) 'x', 0 };

	public static final byte[] SET_N_360_INCH_LINE_SPACING_PREFIX = esc("+");
	public static final byte[] SET_RELATIVE_HORIZONTAL_POSITION_PREFIX = new byte[] {
			ESC, '\\' };
	public static final byte[] SET_ABSOLUTE_HORIZONTAL_PRINT_POSITION_PREFIX = esc("$");

	public static final byte[] ADVANCE_PRINT_POSITION_VERTICALLY_PREFIX = esc("J");

	// Characters missing from Cp437: temporarily switch to an international
	// charset, print the replacing character, then switch back to USA.
	private static final Map<Character, byte[]> SPECIAL_MAPPING;
	static {
		// Each entry except the last is seven bytes: ESC R n, one ASCII byte that charset n prints
		// in place of the key, then ESC R 0. Because that trailing switch to USA is fixed, a
		// charset chosen with selectCharset is dropped after any mapped character.
		Map<Character, byte[]> m = new HashMap<Character, byte[]>();
		try {
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_SWEDEN);
			ba.write('$');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 164, ba.toByteArray());

			ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_GERMANY);
			ba.write('@');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 167, ba.toByteArray());

			ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_LEGAL);
			ba.write('{');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 169, ba.toByteArray());

			ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_LEGAL);
			ba.write('|');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 174, ba.toByteArray());

			ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_LEGAL);
			ba.write('^');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 182, ba.toByteArray());

			ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_LEGAL);
			ba.write('}');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 8224, ba.toByteArray());

			ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_LEGAL);
			ba.write('~');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 8482, ba.toByteArray());

			ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_DENMARK1);
			ba.write('\\');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 8709, ba.toByteArray());

			ba = new ByteArrayOutputStream();
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_GERMANY);
			ba.write('~');
			ba.write(SELECT_CHARSET_PREFIX);
			ba.write(CHARSET_USA);
			m.put((char) 946, ba.toByteArray());

			// This entry is a single byte sent in whatever charset is active, with no switch.
			m.put((char) 956, new byte[] { (byte) 230 });
		} catch (IOException e) {
			logger.error("Error during intialization of special character mapping.", e);
		}
		// If a write failed, the map holds only the entries added before it.
		SPECIAL_MAPPING = Collections.unmodifiableMap(m);
	}

	private final PageFormat pageFormat;
	private final double leftMarginInch;
	private final double topMarginInch;
	private final int topMarginUnits;
	private final double lineSpacingInch;

	/**
	 * Never cleared, so it holds every byte written since construction, starting with the init
	 * sequence.
	 */
	private final ByteArrayOutputStream buffer;

	private static final PageFormat DEFAULT_PAGE_FORMAT = PageFormat.A6_LANDSCAPE;

	public static final double DEFAULT_LEFT_MARGIN_INCH = 0.0005;

	public static final double DEFAULT_TOP_MARGIN_INCH = 0.49;

	
	public static final double DEFAULT_LINE_SPACING_INCH = 0.1528;

	public EscPConverter() {
		this(DEFAULT_PAGE_FORMAT);
	}

	public EscPConverter(PageFormat pageFormat) {
		this(pageFormat, DEFAULT_LEFT_MARGIN_INCH, DEFAULT_TOP_MARGIN_INCH,
				DEFAULT_LINE_SPACING_INCH);
	}

	public EscPConverter(PageFormat pageFormat,double leftMarginInch, double topMarginInch,
			double lineSpacingInch) {
		this.pageFormat = pageFormat;
		this.leftMarginInch = leftMarginInch;
		this.topMarginInch = topMarginInch;
		this.lineSpacingInch = lineSpacingInch;
		// Example: the default 0.49 inch gives round(88.2) = 88 units. Anything above about 1.419
		// inch passes 255 and is rejected before any bytes are written.
		int n = (int) Math.round(topMarginInch * 180);
		if (n < 0 || n > 255) {
			throw new IllegalArgumentException(
					String.format(
							"Cannot set top margin units n to %d. Should be 0 <= n <= 255",
							n));
		}
		topMarginUnits = n;

		buffer = new ByteArrayOutputStream();

		// init must run last because it reads topMarginUnits, lineSpacingInch and leftMarginInch.
		init();
	}

	

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	public double getLeftMarginInch() {
		return leftMarginInch;
	}

	public double getTopMarginInch() {
		return topMarginInch;
	}

	public double getLineSpacingInch() {
		return lineSpacingInch;
	}

	/**
	 * Returns a copy and does not reset the buffer, so repeated calls return a growing stream.
	 */
	public byte[] getBytes() {
		return buffer.toByteArray();
	}

	private void write(byte[] bytes) {
		for (byte b : bytes) {
			write(b);
		}
	}

	private void write(byte b) {
		buffer.write(b);
	}

	/**
	 * The reset comes first so that it cannot undo the settings written after it.
	 */
	private void init() {
		write(RESET_PRINTER_DEFAULTS);
		writeTopMargin();
		setLineSpacing(lineSpacingInch);
		write(SELECT_TYPEFACE_COURIER);
		write(SELECT_12_CPI);
		setRelativeHorizontalPosition(leftMarginInch);
		write(SELECT_CHARSET_PREFIX);
		write(CHARSET_USA);
		selectLQ();
	}

	public EscPConverter writeTopMargin() {
		write(ADVANCE_PRINT_POSITION_VERTICALLY_PREFIX);
		write((byte) topMarginUnits);
		return this;
	}

	/**
	 * Spacing is n/360 inch, so n must fit in one unsigned byte.
	 */
	private EscPConverter setLineSpacing(int n) {
		if (n < 0) {
			throw new IllegalArgumentException(
					String.format(
							"Cannot set line spacing to negative value! (n = %d)",
							n));
		}
		if (n > 255) {
			throw new IllegalArgumentException(
					String.format(
							"Cannot set line spacing to a value greater than 255! (n = %d)",
							n));
		}
		write(SET_N_360_INCH_LINE_SPACING_PREFIX);
		write((byte) n);
		return this;
	}

	private EscPConverter setLineSpacing(double inch) {
		if (inch < 0) {
			throw new IllegalArgumentException(
					String.format(
							"Cannot set line spacing to negative value! (inch = %f)",
							inch));
		}
		// 0.709 * 360 = 255.24, which rounds to 255. The default of 0.1528 inch gives
		// round(55.008) = 55.
		if (inch > 0.709) {
			throw new IllegalArgumentException(
					String.format(
							"Cannot set line spacing to a value greater than 0.709 inch! (inch = %f)",
							inch));
		}
		setLineSpacing((int) Math.round(inch * 360));
		return this;
	}

	/**
	 * The offset is signed and in 1/180-inch units, so a negative value moves left. init and
	 * println use this to apply the left margin.
	 */
	public EscPConverter setRelativeHorizontalPosition(double inch) {
		write(SET_RELATIVE_HORIZONTAL_POSITION_PREFIX);
		write(calcLengthBytes(inch, 1.0 / 180));
		return this;
	}

	/**
	 * Uses 1/60-inch units counted from the left margin. For 1 inch with the default margin,
	 * round(60.03) = 60 gives {60, 0}.
	 */
	public EscPConverter setAbsoluteHorizontalPosition(double inch) {
		write(SET_ABSOLUTE_HORIZONTAL_PRINT_POSITION_PREFIX);
		write(calcLengthBytes(inch + leftMarginInch, 1.0 / 60));
		return this;
	}

	// Length in 1/180 inch units as low byte, high byte.
	static byte[] calcLengthBytes(double inch) {
		// For 2 inch: 360 units, giving {104, 1}, since 1 * 256 + 104 = 360.
		return calcLengthBytes(inch, 1.0 / 180);
	}

	// Length in the given unit as low byte, high byte.
	static byte[] calcLengthBytes(double inch, double unitInch) {
		double a = inch < 0 ? -inch : inch;
		double d = a / (unitInch * 256);
		// Dividing by 256 and multiplying back equals a / unitInch, rounded to whole units.
		int n = (int) Math.round(d * 256);
		int I = n / 256;
		int i = n % 256;
		// Example at 1/180 inch: -1 inch gives n = 180 and the bytes {76, -1}, which is 0xFF4C in
		// 16-bit two's complement.
		if (inch < 0)
			return new byte[] { (byte) -n,
					(byte) (-n >> 8) };
		return new byte[] { (byte) i, (byte) I };
	}

	/**
	 * Only appends a reset; the buffer stays open and unchanged otherwise.
	 */
	public EscPConverter finish() {
		write(RESET_PRINTER_DEFAULTS);
		return this;
	}

	/**
	 * Gathers ordinary characters into a pending run and writes that run before each mapped
	 * character's bytes, so output order matches input order. An empty string writes nothing, and
	 * null fails at s.length().
	 */
	public EscPConverter print(String s) {
		int len = s.length();
		if (s.length() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				char c = s.charAt(i);
				if (SPECIAL_MAPPING.containsKey(c)) {
					writeMappableChars(sb.toString());
					sb.delete(0,sb.length());
					byte[] bytes = SPECIAL_MAPPING.get(c);
					write(bytes);
				} else {
					sb.append(c);
				}
			}
			writeMappableChars(sb.toString());
		}
		return this;
	}

	/**
	 * Characters that Cp437 cannot encode become the charset's replacement byte through
	 * String.getBytes; they are not dropped.
	 */
	private void writeMappableChars(String s) {
		if (s.length() > 0) {
			try {
				write(s.getBytes("Cp437"));
			} catch (UnsupportedEncodingException e) {
				logger.error("", e);
			}
		}
	}

	public EscPConverter println(String s) {
		return print(s).println();
	}

	/**
	 * CR returns the head to the physical left edge, so the relative move applies the left margin
	 * again, as init does.
	 */
	public EscPConverter println() {
		write(CR);
		write(LF);
		setRelativeHorizontalPosition(leftMarginInch);
		return this;
	}

	public EscPConverter formFeed() {
		write(FF);
		return this;
	}

	public EscPConverter selectCondensedPrinting() {
		write(SI);
		return this;
	}

	public EscPConverter cancelCondensedPrinting() {
		write(DC2);
		return this;
	}

	public EscPConverter selectDraft() {
		write(SELECT_DRAFT);
		return this;
	}

	public EscPConverter selectLQ() {
		write(SELECT_LQ);
		return this;
	}

	public EscPConverter select10CPI() {
		write(SELECT_10_CPI);
		return this;
	}

	public EscPConverter select12CPI() {
		write(SELECT_12_CPI);
		return this;
	}

	public EscPConverter select15CPI() {
		write(SELECT_15_CPI);
		return this;
	}

	public EscPConverter selectCharset(byte charset) {
		write(SELECT_CHARSET_PREFIX);
		write(charset);
		return this;
	}

	/**
	 * Prints codes 32 to 255 as a decimal and hex label followed by the raw byte, skipping Cp437
	 * and the mapping, six to a row. The 224 codes fill 37 full rows and one row of two, which the
	 * final println ends.
	 */
	public EscPConverter generateASCIITable() {
		int colCount = 6;
		int currCol = 1;
		for (int i = 32; i < 256; i++) {
			print(String.format("%3d %2x: ", i, i));
			write((byte) i);
			if (currCol == colCount) {
				println();
				currCol = 1;
			} else {
				print("     ");
				currCol++;
			}
		}
		println();
		return this;
	}
}
