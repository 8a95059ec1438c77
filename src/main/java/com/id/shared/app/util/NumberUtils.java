/*
 * Packs a decimal number into a long and unpacks it again, and offers locale-aware helpers to
 * format, parse and check numbers. The packed form keeps a sign-magnitude significand in the low
 * decimalBits and a sign-magnitude base-10 exponent in the bits above it. encodeDecimal normalises
 * the text with the locale's separators, derives the significand and exponent, rounds the
 * significand until it fits, then calls encodeNumber; decodeDecimal goes back through
 * decodeNumber. Separators, regexps and patterns are cached per locale, and the overloads without
 * a Locale use Locale.GERMANY.
 */
package com.id.shared.app.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.LoggerFactory;

public final class NumberUtils {

    private NumberUtils() {}
    
    /**
     * Each part becomes its magnitude plus a sign flag in the top bit of its field. For decimal
     * -5, exponent 2, 8 and 4 bits: 5 | 128 = 133, 2 << 8 = 512, so the result is 645. Each
     * magnitude must stay below 2^(bits-1).
     */
    public static long encodeNumber(long decimal, long exponent, int decimalBits, int exponentBits) {
        boolean decimalPositive = decimal >= 0;
        boolean exponentPositive = exponent >= 0;
        long tmpDecimal = decimalPositive ? decimal : -decimal;
        long tmpExponent = exponentPositive ? exponent : -exponent;
        long result = 0;

        if (!decimalPositive)
            // VZ setzen
            tmpDecimal |= 1 << (decimalBits - 1);

        if (!exponentPositive)
            // VZ setzen
            tmpExponent |= 1 << (exponentBits - 1);

        // Exp hinten anfügen
        result = tmpExponent << decimalBits;
        result |= tmpDecimal;

        return result;
    }

    /**
     * Reverses encodeNumber by reading and clearing each field's top bit as its sign. For 645 with
     * 8 bits: exponent 645 >> 8 = 2, field 645 & ~512 = 133, bit 128 is set, so the result is {-5,
     * 2}.
     */
    public static long[] decodeNumber(long value, int decimalBits, int exponentBits) {
        long[] result = new long[2];

        long tmpExponent = value >> decimalBits;
        long tmpDecimal = value & ~(tmpExponent << decimalBits);

        boolean decimalPositive = (tmpDecimal & (1 << (decimalBits - 1))) == 0;
        boolean exponentPositive = (tmpExponent & (1 << (exponentBits - 1))) == 0;

        tmpDecimal = tmpDecimal & ~(1 << (decimalBits - 1));

        if (!exponentPositive)
            tmpExponent = tmpExponent & ~(1 << (exponentBits - 1));

        result[0] = decimalPositive ? tmpDecimal : -tmpDecimal;
        result[1] = exponentPositive ? tmpExponent : -tmpExponent;

        return result;
    }

    public static long encodeDecimal(String decimalNumber, int decimalBits, int exponentBits) throws ExponentTooLargeException, SignificantValueTooLargeException {
        return encodeDecimal(decimalNumber, decimalBits, exponentBits, Locale.GERMANY);
    }

    /**
     * The exponent is the power of ten of the leading digit. Before rounding, German "123,45"
     * gives 12345 with exponent 2, "1200" gives 12 with exponent 3, and "0,05" gives 5 with
     * exponent -2. Text with no digit before the separator, such as ",5", or text that
     * Long.valueOf rejects throws NumberFormatException.
     */
    public static long encodeDecimal(String decimalNumber, int decimalBits, int exponentBits, Locale locale) throws ExponentTooLargeException, SignificantValueTooLargeException {
        String decimalSeperator = getDecimalSeparator(locale);
        String groupingSeperator = getGroupingSeperator(locale);

        String tmpDecimalNumber = decimalNumber;

        // For German or French, text that matches the English fraction pattern, such as "12.5" in
        // German, has its grouping separator read as a decimal point. Otherwise every grouping
        // separator is removed, so "1.234" becomes "1234".
        if (tmpDecimalNumber.contains(groupingSeperator)) {
            String language = locale.getLanguage();
            if ((LOCALE_LANGUAGE_DE.equals(language) || LOCALE_LANGUAGE_FR.equals(language)) && PATTERN_ENGLISH_DECIMAL_FRACTION.matcher(tmpDecimalNumber).matches()) {
                tmpDecimalNumber = tmpDecimalNumber.replace(groupingSeperator, decimalSeperator);
            } else {
                tmpDecimalNumber = tmpDecimalNumber.replaceAll(NumberUtils.escape(groupingSeperator), "");
            }
        }

        if (tmpDecimalNumber.contains(decimalSeperator)) {
            // A separator followed only by zeros is cut, so "12,00" becomes "12" and is treated as
            // an integer.
            tmpDecimalNumber = tmpDecimalNumber.replaceAll(NumberUtils.escape(decimalSeperator) + "0*$", "");
        }

        // Counted without the minus sign, so this equals the count of integer digits, for example
        // 3 for "-123,45".
        int posDecimalSeperator = tmpDecimalNumber.replaceAll("-", "").indexOf(decimalSeperator);

        tmpDecimalNumber = tmpDecimalNumber.replaceAll(NumberUtils.escape(decimalSeperator), "");

        if (posDecimalSeperator != -1) {
            // Hinter dem Komma ergibt eine Null keine neue Stelle
            tmpDecimalNumber = tmpDecimalNumber.replaceAll("0*$", "");
        }

        // Parsed while the minus is still present, so decimal keeps the sign; the digit string is
        // then handled unsigned.
        long decimal = Long.valueOf(tmpDecimalNumber);
        long exponent;
        tmpDecimalNumber = tmpDecimalNumber.replaceAll("-", "");

        // For integer input, the exponent is the digit count minus one once leading zeros are
        // gone. Trailing zeros then leave the significand because the exponent already records
        // them. "0" or "000" empties the string and is reset to 0 with exponent 0.
        if (posDecimalSeperator == -1) {
            tmpDecimalNumber = tmpDecimalNumber.replaceAll("^0*", "");
            exponent = tmpDecimalNumber.length() - 1;

            tmpDecimalNumber = tmpDecimalNumber.replaceAll("0*$", "");

            if ("".equals(tmpDecimalNumber)) {
                tmpDecimalNumber = "0";
                exponent = 0;
            }

            if (decimal < 0)
                decimal = -Long.valueOf(tmpDecimalNumber);
            else
                decimal = Long.valueOf(tmpDecimalNumber);
        } else {
            // A leading "0" marks a pure fraction, and the exponent is minus the position of the
            // first non-zero digit. "0,05" becomes "005", which gives -2.
            if (posDecimalSeperator == 1 && tmpDecimalNumber.charAt(0) == '0') {
                exponent = 1;
                while (tmpDecimalNumber.charAt((int) exponent) == '0')
                    exponent++;
                exponent = -exponent;
            } else if (posDecimalSeperator >= 1) {
                exponent = posDecimalSeperator - 1;
            } else {
                throw new NumberFormatException("Keine g\u00fcltige Zahl (" + decimalNumber + ")");
            }
        }

        boolean encodeNumber;
        do {
            encodeNumber = true;

            // 2 << exponentBits - 2 is 2^(exponentBits-1), so 4 bits allow magnitudes up to 7 and
            // leave the top bit for the sign. The check runs on every pass because rounding can
            // raise the exponent.
            if (2 << exponentBits - 2 <= Math.abs(exponent))
                throw new ExponentTooLargeException("Exponent kann nicht in " + exponentBits + " Bits kodiert werden (" + decimalNumber + ").");

            // A significand that is too large loses its last digit to Math.round until it fits.
            // The exponent stays, because it marks the leading digit, unless rounding carries into
            // a new leading digit. With 8 bits the limit is
            // 128, so 12345 becomes 1235 and then 124. Halves round up, so -12.5 becomes -12.
            if (2 << decimalBits - 2 <= Math.abs(decimal)) {
                // Signifikand passt nicht: letzte Stelle runden und erneut prüfen
                double tmpValue = decimal / 10.0;
                // Used to compare digit counts: 9995 rounds to 1000, still four digits, so the
                // carry made a new leading digit and the exponent rises by one.
                long previousDecimal = decimal;
                decimal = Math.round(tmpValue);
                if (Long.toString(Math.abs(decimal)).length() == Long.toString(Math.abs(previousDecimal)).length())
                    exponent++;

                encodeNumber = false;
            }
        } while (!encodeNumber);

        return NumberUtils.encodeNumber(decimal, exponent, decimalBits, exponentBits);
    }

    /**
     * Looked up once per locale through DecimalFormatSymbols and then served from the cache.
     * decimalSeps in getDecimalSeparator works the same way.
     */
    public static String getGroupingSeperator(Locale locale) {
        String groupingSeperator = groupingSeps.get(locale);
        if (groupingSeperator == null) {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
            groupingSeperator = Character.toString(dfs.getGroupingSeparator());
            groupingSeps.put(locale, groupingSeperator);
        }
        return groupingSeperator;
    }

    public static String getDecimalSeparator(Locale locale) {
        String decimalSeperator = decimalSeps.get(locale);
        if (decimalSeperator == null) {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
            decimalSeperator = Character.toString(dfs.getDecimalSeparator());
            decimalSeps.put(locale, decimalSeperator);
        }
        return decimalSeperator;
    }

    /**
     * Escapes any characters in the input string so that the string can be used inside a regular expression.
     */
    public static String escape(String s) {
    	return Pattern.quote(s);
    }

    public static String decodeDecimal(long value, int decimalBits, int exponentBits) {
        return decodeDecimal(value, decimalBits, exponentBits, Locale.GERMANY);
    }

    public static String decodeDecimal(long value, int decimalBits, int exponentBits, Locale locale) {
        long[] result = NumberUtils.decodeNumber(value, decimalBits, exponentBits);

        StringBuilder resultBuilder = new StringBuilder(Long.toString(result[0]));
        int offset = 0;

        if (result[0] < 0)
            offset = 1;

        if (result[1] < 0) {
            // Negativer Exponent => "0," voranstellen und mit führenden Nullen auffüllen
            resultBuilder.insert(offset, "0" + getDecimalSeparator(locale));
            // Adds -exponent - 1 zeros after "0,", so 5 with exponent -2 goes from "0,5" to
            // "0,05".
            for (int i = -1; i > result[1]; i--)
                resultBuilder.insert(offset + 2, '0');
        } else {
            // The separator follows exponent + 1 digits, so 12345 with exponent 2 gives "123,45".
            // When the digits run out, zeros pad instead, so 12 with exponent 3 gives "1200".
            int pos = (int) result[1] + 1 + offset;
            if (pos < resultBuilder.length()) {
                resultBuilder.insert(pos, getDecimalSeparator(locale));
            } else {
                // Exponent ist größer als Länge => Länge mit Nullen auffüllen
                for (int i = resultBuilder.length(); i < pos; i++)
                    resultBuilder.append(0);
            }
        }

        return resultBuilder.toString();
    }

    public static String doubleToString(double value) {
        return doubleToString(value, Locale.GERMANY);
    }

    public static String doubleToString(double value, Locale locale) {
        return doubleToString(value, locale, false);
    }

    /**
     * Keeps up to 16 fraction digits and forces none, so 1234.5 in Locale.GERMANY gives "1234,5".
     */
    public static String doubleToString(double value, Locale locale, boolean groupingUsed) {
        NumberFormat format = NumberFormat.getInstance(locale);

        format.setGroupingUsed(groupingUsed);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(16);

        return format.format(value);
    }

    public static double stringToDouble(String number) throws ParseException {
        return stringToDouble(number, Locale.GERMANY);
    }

    /**
     * NumberFormat.parse reads from the start and may stop before the end, so German "12,5abc"
     * gives 12.5. ParseException comes only when no number begins the text.
     */
    public static double stringToDouble(String number, Locale locale) throws ParseException {
        NumberFormat format = NumberFormat.getInstance(locale);

        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(false);
            ((DecimalFormat) format).setParseIntegerOnly(false);
        }

        return format.parse(number).doubleValue();
    }

    /**
     * The unsigned form is cached, and the optional minus is added on each call. It takes 1 to 3
     * digits, then either groups of a separator plus exactly three digits or plain digits, then an
     * optional fraction. German "1.234,5" and "1234,5" match, but "1.23" does not.
     */
    public static String getNumberRegexp(Locale locale, boolean withSign) {
        String numberRegexp = numberRegexps.get(locale);
        if (numberRegexp == null) {
            numberRegexp = String.format(
            		"[0-9]{1,3}+(?:(?:%s[0-9]{3}+)*|[0-9]*)(?:%s[0-9]+)?", 
            		NumberUtils.escape(getGroupingSeperator(locale)), 
            		NumberUtils.escape(getDecimalSeparator(locale)));
            numberRegexps.put(locale, numberRegexp);
        }
        if (withSign) {
            return "(?:-)?" + numberRegexp;
        }
        return numberRegexp;
    }

    /**
     * Signed and unsigned patterns are cached apart. A failed compile is logged and returns null,
     * and the null is not cached, so later calls retry.
     */
    public static Pattern getNumberPattern(Locale locale, boolean withSign) {
        Map<Locale, Pattern> patterns = withSign ? signedNumberPatterns : numberPatterns;
        Pattern numberPattern = patterns.get(locale);
        if (numberPattern == null) {
            String numberRegexp = getNumberRegexp(locale, withSign);
            if (numberRegexp != null) {
                try {
                    numberPattern = Pattern.compile(numberRegexp);
                    patterns.put(locale, numberPattern);
                } catch (PatternSyntaxException e) {
                    // treat as not a number, with failing regexp logged
                    LoggerFactory.getLogger(NumberUtils.class).error("Failed to compile number regexp for locale " + locale + ": " + e);
                }
            }
        }
        return numberPattern;
    }

    /**
     * See {@link Integer#signum(int)}.
     */
    public static int signum(int value) {
        return (value == 0) ? 0 : ((value > 0) ? 1 : -1);
    }

    /**
     * See {@link Long#signum(long)}.
     */
    public static int signum(long value) {
        return (value > 0) ? 1 : ((value < 0) ? -1 : 0);
    }

    /**
     * See {@link Math#signum(float)}.
     */
    public static int signum(float value) {
        return signum((double) value);
    }

    /**
     * See {@link Math#signum(double)}.
     */
    public static int signum(double value) {
        // NaN fails both comparisons, so it yields 0, unlike Math.signum.
        return (value > 0) ? 1 : ((value < 0) ? -1 : 0);
    }

    /**
     * Returns -1 for empty text, text containing '.' or ',', or text that base 16 parsing rejects.
     * The long is narrowed to its low 32 bits, so "ffffffff" yields -1.
     */
    public static int getDecFromHexString(String hexString) {
        if (TextUtils.isEmpty(hexString) || hexString.contains(".") || hexString.contains(","))
            return -1;

        hexString = hexString.replace("0x", "");

        int dec = -1;

        try {
            dec = (int) Long.parseLong(hexString, 16);
        } catch (Exception ignored) {}
        return dec;
    }

    /**
     * Returns null on rejection. Negative values come back in two's complement, so "-1" gives
     * "ffffffff".
     */
    public static String getHexFromDecString(String decString) {
        String hexString = null;

        if (TextUtils.isEmpty(decString) || decString.contains(".") || decString.contains(","))
            return hexString;

        try {
            int decValue = Integer.parseInt(decString);
            hexString = Integer.toHexString(decValue);
        } catch (NumberFormatException ignored) {}
        return hexString;
    }

    /**
     * Text must start with a digit, or with '-' followed by a digit, before the locale pattern has
     * to match all of it. A missing pattern counts as not decimal.
     */
    public static boolean isDecimal(String string, Locale locale) {
        // check first char
        int pos = 0;
        int len = string.length();
        if (len == 0)
            return false;
        char ch = string.charAt(pos);
        if (!Character.isDigit(ch) && !(ch == '-' && len > 1 && Character.isDigit(string.charAt(pos + 1)))) {
            return false;
        }
        // detailed, locale-dependent check
        Pattern pattern = getNumberPattern(locale, true);
        return pattern != null ? pattern.matcher(string).matches() : false;
    }

    public static boolean equalDoubles(double d1, double d2) {
        return equalDoubles(d1, d2, EPSILON);
    }

    public static boolean equalDoubles(double d1, double d2, double diff) {
        // Double.compare covers equal infinities and NaN against NaN, where the difference is NaN;
        // the tolerance covers values closer than diff.
        return Double.compare(d1, d2) == 0 || Math.abs(d1 - d2) < diff;
    }

    public static boolean equalDoubles(Double d1, Double d2, double diff) {
        if ((d1 == null && d2 != null) || (d1 != null && d2 == null)) {
            return false;
        }
        else if (d1 == null) {
            return true;
        } else {
            return Double.compare(d1, d2) == 0 || Math.abs(d1 - d2) < diff;
        }
    }

    public static boolean equalDoubles(Double d1, Double d2) {
        return equalDoubles(d1, d2, EPSILON);
    }
    
    private static final double EPSILON = 0.00000001;

    private static final String REGEXP_ENGLISH_DECIMAL_FRACTION = "-?((0[.]\\d+)|(\\d+)[.](\\d{1,2}))";
    /**
     * Matches "0." followed by any digits, or other integers followed by one or two digits after
     * '.'.
     */
    public static final Pattern PATTERN_ENGLISH_DECIMAL_FRACTION = Pattern.compile(REGEXP_ENGLISH_DECIMAL_FRACTION);

    private static final String REGEXP_RESTRICTED_GERMAN_DECIMAL_FRACTION = "-?((0[,]\\d+)|(\\d+)[,](\\d{1,2}))";
    public static final Pattern PATTERN_RESTRICTED_GERMAN_DECIMAL_FRACTION = Pattern
            .compile(REGEXP_RESTRICTED_GERMAN_DECIMAL_FRACTION);

    private final static String LOCALE_LANGUAGE_DE = Locale.GERMAN.getLanguage();
    private final static String LOCALE_LANGUAGE_FR = Locale.FRENCH.getLanguage();

    /**
     * Per-locale caches that the getters fill lazily and never clear.
     */
    private static Map<Locale, String> decimalSeps = new HashMap<>();
    private static Map<Locale, String> groupingSeps = new HashMap<>();
    private static Map<Locale, String> numberRegexps = new HashMap<>();
    private static Map<Locale, Pattern> numberPatterns = new HashMap<>();
    private static Map<Locale, Pattern> signedNumberPatterns = new HashMap<>();
    
}
