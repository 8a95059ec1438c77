/*
 * Rewrites free-text unit strings into the notation the UCUM Unit parser accepts.
 * getUcumUnitString first calls replaceBrackets and can normalise a leading '*' or '/'. It then
 * passes the string through every Replacements constant in declaration order, each step working on
 * the previous step's output. A constant does either plain substring replacement or a regex
 * rewrite, chosen by its methodType, and the exponent rewrite formats numbers with the shared
 * decimalFormatter.
 */
package com.id.shared.ucum;

import com.id.shared.app.util.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to avoid problems when calling Unit ("org.regenstrief.ucum.Unit") with a String argument.
 */
public class UcumFormatter {

	/**
	 * Each constant is one rewrite step: replace runs only if testValue occurs in the input, then
	 * dispatches on methodType (0 plain, 1/2 superscript, 3/4 circumflex, 5 exponent).
	 */
	private static enum Replacements {
		MU1("\u03BC", "u"),					// sign is not a space: 00CE 00BC
		MU2("\u00B5", "u"),					// sign is not a space: 00C2 00B5

		IE1("I.E.", "IE"),
		IU1("I.U.", "IU"),

		/**
		 * Superscript digits, optionally preceded by minus or superscript-minus signs, become
		 * plain digits. After a letter the digit is appended directly, so "m²" gives "m2", and
		 * after a digit a '*' is inserted, so 10 with superscript minus and superscript three
		 * gives "10*-3".
		 */
		SUPERSCRIPT1("\u00B9", "1", "([a-zA-Z])([-|\u207b]*)\u00B9", 1),
		SUPERSCRIPT2("\u00B9", "1", "([0-9])([-|\u207b]*)\u00B9", 2),

		SUPERSCRIPT3("\u00B2", "2", "([a-zA-Z])([-|\u207b]*)\u00B2", 1),
		SUPERSCRIPT4("\u00B2", "2", "([0-9])([-|\u207b]*)\u00B2", 2),

		SUPERSCRIPT5("\u00B3", "3", "([a-zA-Z])([-|\u207b]*)\u00B3", 1),
		SUPERSCRIPT6("\u00B3", "3", "([0-9])([-|\u207b]*)\u00B3", 2),

		/**
		 * These run after the superscript steps: a caret after a letter is dropped and a caret
		 * after a digit becomes '*', so "m^2" gives "m2" and "10^3" gives "10*3".
		 */
		CIRCUMFLEX1("^", "", "([a-zA-Z])\\^", 3),
		CIRCUMFLEX2("^", "", "([0-9])\\^", 4),

		/**
		 * Any leading 'x' characters are consumed with the number, so the whole match is replaced,
		 * e.g. "x1E3/L" gives "1000/L".
		 */
		EXPONENT1("E", "", "[x]*([0-9]+E[-]?[0-9]+)", 5),
		;

		private String testValue = null;
		private String oldValue = null;
		private String newValue = null;
		private int methodType = -1;

		/**
		 * Stays null for plain replacements and when compilation fails; the regex methods then
		 * return their input unchanged.
		 */
		private Pattern pattern = null;


		private Replacements(String testValue, String newValue) {
			this.testValue = testValue;
			this.oldValue = testValue;
			this.newValue = newValue;
			this.methodType = 0;
		}

		private Replacements(String testValue, String newValue, String pattern, int methodType) {
			this.testValue = testValue;
			this.newValue = newValue;
			try {
				this.pattern = Pattern.compile(pattern);
			}
			catch (Exception e) {
				System.out.println("wrong UCUM formatter expression: " + pattern);
			}
			this.methodType = methodType;
		}

		public String replace(String value) {
			String s = value;
			if (s != null && testValue != null) {
				if (s.indexOf(testValue) >= 0) {
					switch (this.methodType) {
					case 0:
						// simple replacement
						return replaceType0(s);
					case 1:
						// replacement uses regular expression
						return replaceSuperscripts(s, false);
					case 2:
						return replaceSuperscripts(s, true);
					case 3:
						return replaceCircumflex(s, false);
					case 4:
						return replaceCircumflex(s, true);
					case 5:
						return replaceExponent(s);
					}
				}
			}
			return s;
		}

		private String replaceType0(String value) {
			return value.replace(oldValue, newValue);
		}

		private String replaceSuperscripts(String value, boolean insertStar) {
			String result = value;
			if (pattern != null) {
				Matcher m = pattern.matcher(result);
				// Each match is rebuilt from the preceding character, the minus signs with
				// superscript minus turned into '-', and the plain digit; quoteReplacement keeps
				// any '$' or '\' literal.
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					String s1 = m.group(1);
					String s2 = m.group(2).replace("\u207b", "-");
					if (insertStar) {
						s1 += "*";
					}
					String replacement = s1 + s2 + newValue;
					m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
				}
				m.appendTail(sb);
				result = sb.toString();
			}
			return result;
		}

		private String replaceCircumflex(String value, boolean insertStar) {
			String result = value;
			if (pattern != null) {
				Matcher m = pattern.matcher(result);
				if (m.find()) {
					// This replacement relies on the group reference $1, so it is not quoted, and
					// replaceAll rewrites every match once find has seen one.
					String s1 = "$1";
					if (insertStar) {
						s1 += "*";
					}
					String replacement = s1 + "";
					result = m.replaceAll(replacement);
				}
			}
			return result;
		}

		private String replaceExponent(String value) {
			String result = value;
			if (pattern == null) {
				return result;
			}

			int startBracket = result.indexOf('[');
			int endBracket = result.indexOf(']');

			Matcher m = pattern.matcher(result);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String s1 = m.group(1);
				String replacement = m.group();
				try {
					double factor = Double.parseDouble(s1);
					// Only the first '[' and the first ']' are considered. A number is rewritten
					// when there is no '[', when it starts at or before that '[', or when that ']'
					// lies before the number's end. A value that fails to parse keeps the original
					// match text.
					int pos = m.start(1);
					// only replace numbers that are not enclosed in square brackets
					if (startBracket < 0 || (pos <= startBracket) || (endBracket >= 0 && endBracket < pos + s1.length())) {
						replacement = decimalFormatter.format(factor);
					}
				}
				catch (Exception e) {
					// do nothing
				}
				m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
			}
			m.appendTail(sb);
			result = sb.toString();
			return result;
		}
	}

	private static final Replacements[] replacements = Replacements.values();

	/**
	 * The static block forces '.' as the separator and turns off grouping, so the output does not
	 * depend on the default locale; at most twelve fraction digits are kept, e.g. 1E-2 gives
	 * "0.01".
	 */
	private static final DecimalFormat decimalFormatter = new DecimalFormat("0.############");

	static {
		DecimalFormatSymbols decimalSymbols = decimalFormatter.getDecimalFormatSymbols();
		decimalSymbols.setDecimalSeparator('.');
		decimalFormatter.setDecimalFormatSymbols(decimalSymbols);
		decimalFormatter.setGroupingUsed(false);
	}

	public static String getUcumUnitString(String ucumUnit) {
		return getUcumUnitString(ucumUnit, true);
	}

	public static String getUcumUnitString(String ucumUnit, boolean keepLeadingSignialZeichen) {
		String unit = ucumUnit;
		if (!TextUtils.isEmpty(unit)) {
			unit = replaceBrackets(unit);

			if (! keepLeadingSignialZeichen) {
				if (unit.indexOf("*") == 0) {
					unit = unit.substring(1);
				}
				if (unit.indexOf("/") == 0) {
					unit = "1" + unit;
				}
			}

			for (Replacements rep : replacements) {
				unit = rep.replace(unit);
			}
		}
		return unit;
	}

	/**
	 * Makes every bracket round, then turns only the outermost pairs into braces, so "mg{(x)}"
	 * stays "mg{(x)}" and "(a)(b)" becomes "{a}{b}". An unbalanced ')' pushes the level below zero
	 * and is left round.
	 */
	public static String replaceBrackets(String unit) {
		String result = unit;
		boolean replace = (unit.indexOf('(') >= 0 || unit.indexOf(')') >= 0 || unit.indexOf('{') >= 0 || unit.indexOf('}') >= 0);
		if (replace) {
			result = result.replace("{", "(").replace("}", ")");
			if (result.indexOf("(") >= 0) {
				int level = 0;
				char[] rc = result.toCharArray();
				for (int i = 0; i < rc.length; i++) {
					if (rc[i] == '(') {
						if (level == 0) {
							rc[i] = '{';
						}
						level++;
					}
					if (rc[i] == ')') {
						if (level == 1) {
							rc[i] = '}';
						}
						level--;
					}
				}
				result = String.valueOf(rc);
			}
		}
		return result;
	}

}
