package com.id.shared.app.util;

import com.id.shared.XMLConvert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Static string helpers shared by the whole code base.
 */
public final class TextUtils {

	/** Characters with a meaning in a regular expression outside of brackets. */
	private static final String REGEX_META = "\\^$.|?*+()[]{}";
	/** Characters with a meaning inside a bracket expression [...]. */
	private static final String REGEX_BRACKET_META = "\\^-[]&";

	private TextUtils() {
		// No Constructor
	}

	/**
	 * Null or a length of 0 count as empty; blanks do not.
	 */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/**
	 * With a negative index the array is empty when it is null, has no entries or all entries are
	 * empty; otherwise only the entry at index is checked (missing counts as empty).
	 */
	public static boolean isEmpty(CharSequence[] values, int index) {
		if (values == null) {
			return true;
		}
		if (index >= 0) {
			return index >= values.length || isEmpty(values[index]);
		}
		for (CharSequence value : values) {
			if (!isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Escapes the characters that XML text and attribute values may not hold raw; null gives "".
	 */
	public static String makeXMLConform(String s) {
		return XMLConvert.makeXmLConformant(s);
	}

	/**
	 * Replaces each character that is a key of the map by its value.
	 */
	public static String subst(String s, Map<Character, String> replacements) {
		if (s == null) {
			return null;
		}
		StringBuilder result = null;
		for (int i = 0; i < s.length(); i++) {
			String replacement = replacements.get(s.charAt(i));
			if (replacement != null && result == null) {
				result = new StringBuilder(s.length() + 16).append(s, 0, i);
			}
			if (result != null) {
				if (replacement != null) {
					result.append(replacement);
				} else {
					result.append(s.charAt(i));
				}
			}
		}
		return result == null ? s : result.toString();
	}

	/**
	 * Replaces every occurrence of search by replacement; see
	 * {@link #subst(String, String, String, String, String, boolean)}.
	 */
	public static String subst(String s, String leftDelimiters, String search, String rightDelimiters, String replacement) {
		return subst(s, leftDelimiters, search, rightDelimiters, replacement, true);
	}

	/**
	 * Replaces occurrences of search by replacement. An occurrence only counts when the character
	 * before it is one of leftDelimiters and the one after it is one of rightDelimiters; the start
	 * and the end of s always count as a delimiter, and a null delimiter set accepts any neighbour.
	 * With all false only the first counting occurrence is replaced.
	 */
	public static String subst(String s, String leftDelimiters, String search, String rightDelimiters, String replacement,
			boolean all) {
		if (isEmpty(s) || isEmpty(search)) {
			return s;
		}
		String rep = replacement == null ? "" : replacement;
		StringBuilder result = new StringBuilder(s.length());
		int last = 0;
		int pos = s.indexOf(search);
		while (pos >= 0) {
			int end = pos + search.length();
			boolean leftOk = leftDelimiters == null || pos == 0 || leftDelimiters.indexOf(s.charAt(pos - 1)) >= 0;
			boolean rightOk = rightDelimiters == null || end == s.length() || rightDelimiters.indexOf(s.charAt(end)) >= 0;
			if (leftOk && rightOk) {
				result.append(s, last, pos).append(rep);
				last = end;
				if (!all) {
					break;
				}
				pos = s.indexOf(search, end);
			} else {
				pos = s.indexOf(search, pos + 1);
			}
		}
		return result.append(s, last, s.length()).toString();
	}

	/**
	 * Splits at every separator; empty parts, also leading and trailing ones, are kept. Null gives
	 * an empty list.
	 */
	public static List<String> split(String s, char separator) {
		List<String> result = new ArrayList<String>();
		if (s == null) {
			return result;
		}
		int start = 0;
		int pos;
		while ((pos = s.indexOf(separator, start)) >= 0) {
			result.add(s.substring(start, pos));
			start = pos + 1;
		}
		result.add(s.substring(start));
		return result;
	}

	/**
	 * {@link #split(String, char)} as an array, without any regular expression.
	 */
	public static String[] fastSplit(String s, char separator) {
		List<String> parts = split(s, separator);
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * The trimmed text as a Double, or null when it is empty or no number.
	 */
	public static Double getDoubleFromString(String s) {
		if (isEmpty(s)) {
			return null;
		}
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static double getDoubleFromString(String s, double defaultValue) {
		Double value = getDoubleFromString(s);
		return value == null ? defaultValue : value.doubleValue();
	}

	/**
	 * The trimmed text as a Long, or null when it is empty or no integer.
	 */
	public static Long getLongFromString(String s) {
		if (isEmpty(s)) {
			return null;
		}
		try {
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * true for the texts {@link BooleanConverter} reads as true ("1", "t", "true", "wahr", any
	 * case), false for anything else including null.
	 */
	public static boolean getBoolFromString(String s) {
		return strToBool(s).booleanValue();
	}

	/**
	 * {@link #getBoolFromString(String)} as a Boolean, never null.
	 */
	public static Boolean strToBool(String s) {
		return BooleanConverter.convert(s == null ? null : s.trim());
	}

	/**
	 * A regular expression that matches s literally.
	 */
	public static String createRegularExpressionFromString(String s) {
		return escape(s, REGEX_META);
	}

	/**
	 * Escapes s for use inside a bracket expression, e.g. "[^" + result + "]".
	 */
	public static String createRegularExpressionFromString4inBracketUse(String s) {
		return escape(s, REGEX_BRACKET_META);
	}

	private static String escape(String s, String meta) {
		if (s == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (meta.indexOf(c) >= 0) {
				result.append('\\');
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * count blanks; nothing for count <= 0.
	 */
	public static String space(int count) {
		if (count <= 0) {
			return "";
		}
		char[] blanks = new char[count];
		Arrays.fill(blanks, ' ');
		return new String(blanks);
	}

	/**
	 * SHA-1 of the UTF-8 bytes as 40 lower-case hex digits.
	 */
	public static String sha1(String s) {
		return DigestUtils.sha1Hex(s);
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String md5(String s) {
		return DigestUtils.md5Hex(s);
	}

	/**
	 * The letter without its accent or diacritic mark, e.g. 'é' gives 'e' and 'Ü' gives 'U'; other
	 * characters come back unchanged.
	 */
	public static char normalizeAccents(char c) {
		if (c < 128) {
			return c;
		}
		String stripped = StringUtils.stripAccents(String.valueOf(c));
		return stripped.length() == 1 ? stripped.charAt(0) : c;
	}

	/**
	 * text from start to end (end < 0: to the end of text), cut to at most maxLength characters;
	 * a cut text ends with "...". Offsets outside of text are moved inside.
	 */
	public static String limitedSubstring(String text, int start, int end, int maxLength) {
		if (text == null) {
			return null;
		}
		int to = (end < 0 || end > text.length()) ? text.length() : end;
		int from = Math.max(0, Math.min(start, to));
		String result = text.substring(from, to);
		if (result.length() > maxLength) {
			result = maxLength > 3 ? result.substring(0, maxLength - 3) + "..." : result.substring(0, Math.max(0, maxLength));
		}
		return result;
	}

	/**
	 * Strips the characters of leftChars from the start of s and those of rightChars from its end;
	 * null strips nothing on that side.
	 */
	public static String trim(String s, String leftChars, String rightChars) {
		if (s == null) {
			return null;
		}
		int from = 0;
		int to = s.length();
		if (leftChars != null) {
			while (from < to && leftChars.indexOf(s.charAt(from)) >= 0) {
				from++;
			}
		}
		if (rightChars != null) {
			while (to > from && rightChars.indexOf(s.charAt(to - 1)) >= 0) {
				to--;
			}
		}
		return s.substring(from, to);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) {
		return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * Index of the first character where a and b differ; when one is a prefix of the other, the
	 * length of the shorter one.
	 */
	public static int indexOfFirstDifference(String a, String b, boolean ignoreCase) {
		int n = Math.min(a.length(), b.length());
		for (int i = 0; i < n; i++) {
			char ca = a.charAt(i);
			char cb = b.charAt(i);
			if (ca != cb && (!ignoreCase || Character.toLowerCase(ca) != Character.toLowerCase(cb))) {
				return i;
			}
		}
		return n;
	}

	/**
	 * s with every occurrence of sub removed.
	 */
	public static String deleteSubString(String s, String sub) {
		if (s == null || isEmpty(sub)) {
			return s;
		}
		return s.replace(sub, "");
	}
}
