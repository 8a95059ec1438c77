package com.id.shared;

import com.id.shared.app.util.BitIndexOutOfBoundsException;

import java.awt.Color;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * Small helpers. Bit flags are kept in int arrays: bit n is bit n % 32 of element n / 32.
 */
public class Utils {

	public static <T> boolean isEmpty(T[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Whether every element equals value (null allowed). An empty array counts as single valued.
	 */
	public static <T> boolean isSingleValued(T[] array, T value) {
		for (T t : array)
			if (value == null ? t != null : !value.equals(t))
				return false;
		return true;
	}

	public static boolean isSingleValued(int[] array, int value) {
		for (int i : array)
			if (i != value)
				return false;
		return true;
	}

	public static boolean getBit(int flag, int bit) {
		return (bit >= 0) && (bit < 32) && ((flag >>> bit) & 1) != 0;
	}

	/**
	 * Bits beyond the array (or of a null array) are unset.
	 */
	public static boolean getBit(int[] flags, int bit) {
		return flags != null && bit >= 0 && bit / 32 < flags.length && getBit(flags[bit / 32], bit % 32);
	}

	/**
	 * Returns a copy of flags (a new array for null), grown as needed, with the bit set or cleared.
	 */
	public static int[] setBit(int[] flags, int bit, boolean value) {
		int[] result = ensureLength(flags == null ? null : flags.clone(), bit / 32 + 1, 0);
		if (value)
			result[bit / 32] |= 1 << (bit % 32);
		else
			result[bit / 32] &= ~(1 << (bit % 32));
		return result;
	}

	/**
	 * Returns a copy of flags with the bits from to to (both inclusive) set, at least minLength
	 * elements long.
	 */
	public static int[] setBits(int[] flags, int from, int to, int minLength) {
		int[] result = ensureLength(flags == null ? new int[0] : flags.clone(), minLength, 0);
		for (int bit = from; bit <= to; bit++)
			result = setBit(result, bit, true);
		return result;
	}

	public static int[] clearBit(int[] flags, int bit) {
		return setBit(flags, bit, false);
	}

	/**
	 * Reads the whole numbers in a list such as "2;5 7" and returns them as bit flags. A null or
	 * number-less list gives an empty array.
	 */
	public static int[] convert2IntFlagArray(String numberList) throws BitIndexOutOfBoundsException {
		int[] flags = new int[0];
		if (numberList == null)
			return flags;
		for (String number : numberList.split("[^-\\d]+")) {
			if (number.isEmpty())
				continue;
			int bit = Integer.parseInt(number);
			if (bit < 0)
				throw new BitIndexOutOfBoundsException("bit index " + bit + " is negative");
			flags = setBit(flags, bit, true);
		}
		return flags;
	}

	/**
	 * Returns array itself when it has at least length elements, else a longer copy (a new array
	 * for null) padded with fill.
	 */
	public static int[] ensureLength(int[] array, int length, int fill) {
		if (array != null && array.length >= length)
			return array;
		int old = (array == null) ? 0 : array.length;
		int[] result = (array == null) ? new int[length] : Arrays.copyOf(array, length);
		Arrays.fill(result, old, length, fill);
		return result;
	}

	/**
	 * progress as a percentage of max, rounded to the given digits; 0 for a max of 0.
	 */
	public static float getPercentage(int max, int progress, int digitsAfterComma) {
		if (max == 0)
			return 0f;
		return (float) round(100.0 * progress / max, digitsAfterComma);
	}

	/**
	 * Rounds half up to the given number of decimal places.
	 */
	public static double round(double value, int digits) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Greatest common divisor, never negative; gcd(0, 0) is 0.
	 */
	public static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);
		while (b != 0) {
			int r = a % b;
			a = b;
			b = r;
		}
		return a;
	}

	/**
	 * The next token, or "" when there is none.
	 */
	public static String nextToken(StringTokenizer st) {
		return st.hasMoreTokens() ? st.nextToken() : "";
	}

	/**
	 * A number such as "#ff0000" or "0xff0000", or a colour name of java.awt.Color such as "red";
	 * null for anything else.
	 */
	public static Color string2Color(String s) {
		if (s == null)
			return null;
		try {
			return Color.decode(s.trim());
		} catch (NumberFormatException e) {
		}
		try {
			Field field = Color.class.getField(s.trim().toUpperCase(Locale.ROOT));
			return (Color) field.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static String vector2String(Collection<?> values) {
		return vector2String(values, ", ");
	}

	/**
	 * The elements' strings joined with delimiter; "" for null.
	 */
	public static String vector2String(Collection<?> values, String delimiter) {
		if (values == null)
			return "";
		List<String> strings = new ArrayList<String>(values.size());
		for (Object o : values)
			strings.add(String.valueOf(o));
		return String.join(delimiter, strings);
	}

	/**
	 * "de_DE" or "de-DE" to a Locale.
	 */
	public static Locale toLocale(String s) {
		return Locale.forLanguageTag(s.trim().replace('_', '-'));
	}

	public static String getUserName() {
		return SysInfo.getUserName();
	}

	/**
	 * The resource filename next to the class.
	 *
	 * @throws MissingResourceException if there is none
	 */
	public static URL getFileURL(Class<?> clazz, String filename) {
		URL url = clazz.getResource(filename);
		if (url == null)
			throw new MissingResourceException("'" + filename + "' not found relative to " + clazz.getName(),
					clazz.getName(), filename);
		return url;
	}

	/**
	 * The boolean system property name, or defaultValue when it is not set.
	 */
	public static boolean getBoolean(String name, boolean defaultValue) {
		String value = System.getProperty(name);
		return (value == null) ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
