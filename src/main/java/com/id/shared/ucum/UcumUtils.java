/*
 * Wraps the UCUM library: it loads the unit table, parses unit strings into Unit objects, converts
 * values, derives conversion factors and inspects dimensions. Parsing paths pass strings through
 * checkCaseSensitivity so that hour abbreviations suit a case-insensitive parser. Most failures
 * come back as null, -1 or false instead of exceptions. isUcumInitialized reads the file named by
 * the "ucum.units" property and skips the read once the flag is set and a definition file is
 * current.
 */
package com.id.shared.ucum;

import com.id.shared.FileProperties;
import com.id.shared.Utils;
import com.id.shared.app.util.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.regenstrief.ucum.Dimension;
import org.regenstrief.ucum.Unit;
import org.regenstrief.ucum.UnitTab;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UcumUtils {

	/**
	 * These are the tokens the analysis branch of getUnitConversionFactor tags with a caller value
	 * in square brackets. TreeSet order visits the upper-case tokens before the lower-case ones.
	 */
	private static final Set<String> SPECIFY_UNITS = new TreeSet<>();

	static {
		SPECIFY_UNITS.add("IE");
		SPECIFY_UNITS.add("ie");
		SPECIFY_UNITS.add("IU");
		SPECIFY_UNITS.add("MOL");
		SPECIFY_UNITS.add("mol");
	};

	private static final Logger logger = LoggerFactory.getLogger(UcumUtils.class);

	private static Boolean ucumInitialized = null; 	// null - not done, true, false - initialization error

	public static synchronized boolean isUcumInitialized() {
		if (ucumInitialized == null || UnitTab.currentDefinitionFile == null) {
			return isUcumInitialized(FileProperties.current().getProperty("ucum.units", "./data/ucum/ucum-ci.units"));
		}
		return true;
	}

	/**
	 * The read is tried whenever the flag is null or UnitTab has no current definition file. A
	 * missing file or an I/O error is logged and stored as false.
	 */
	public static synchronized boolean isUcumInitialized(String ucumUnitsFile) {
		try {
			if (ucumInitialized == null || UnitTab.currentDefinitionFile == null) {
				UnitTab.read(ucumUnitsFile);
				ucumInitialized = Boolean.TRUE;
			}
		}
		catch (FileNotFoundException e) {
			logger.error(String.format("Datei mit UCUM-Daten '%s' nicht gefunden.", ucumUnitsFile));
			ucumInitialized = Boolean.FALSE;
		}
		catch (IOException e) {
			logger.error("Laufzeitfehler bei der Initialisierung von UCUM.", e);
			ucumInitialized = Boolean.FALSE;
		}
		return ucumInitialized;
	}

	/**
	 * Any failure, including a unit string that cannot be parsed, is logged and reported as -1.0.
	 */
	@Deprecated
	public static double convert(String fromUnit, double measurement, String toUnit) {
		try {
			return convert(new Unit(fromUnit), measurement, new Unit(toUnit));
		}
		catch (Exception e) {
			logger.error(String.format("can not convert from unit '%s' to '%s'", fromUnit!=null?fromUnit:"null", toUnit!=null?toUnit:"null"), e);
			return -1.0;
		}
	}

	/**
	 * Returns null if any argument is null or the conversion throws. Identical strings return the
	 * measurement without parsing. Otherwise hour abbreviations are normalised and the result is
	 * rounded to 10 places.
	 */
	public static Double convertValue(String fromUnit, Double measurement, String toUnit) {
		if (fromUnit != null && toUnit != null && measurement != null) {
			if (fromUnit.equals(toUnit)) {
				return measurement;
			}
			try {
				Unit u1 = new Unit(checkCaseSensitivity(fromUnit));
				Unit u2 = new Unit(checkCaseSensitivity(toUnit));
				return Utils.round(u1.convertTo(measurement.doubleValue(), u2), 10);
			}
			catch (Exception e) {
				logger.debug(String.format("UcumUtils: can't convert from '%s' into '%s'", String.valueOf(measurement), toUnit));
				return null;
			}
		}
		return null;
	}

	/**
	 * Only IllegalArgumentException is mapped to -1; other exceptions propagate to the caller.
	 */
	public static double convert(Unit from, double measurement, Unit to) {
		try {
			return from.convertTo(measurement, to);
		}
		catch (IllegalArgumentException e) {
			logger.error(String.format("can not convert from unit '%s' to '%s'", from.toString(), (to != null) ? to.toString() : "null"), e);
			return -1;
		}
	}

	/**
	 * Single letters map to upper-case UCUM symbols, so "m" means minutes here, not metres; any
	 * other string is simply upper-cased.
	 */
	public static String humanReadableToUcum(String unit) {
		if (unit == null) {
			return null;
		}
		if ("a".equals(unit)) {
			return "ANN";
		}
		else if ("d".equals(unit)) {
			return "D";
		}
		else if ("s".equals(unit)) {
			return "S";
		}
		else if ("h".equals(unit)) {
			return "HR";
		}
		else if ("m".equals(unit)) {
			return "MIN";
		}
		else {
			return unit.toUpperCase();
		}
	}

	public static Unit getUnit(String unit) {
		return getUnit(unit, true, null);
	}

	public static Unit getUnit(String unit, boolean caseSensitivity) {
		return getUnit(unit, caseSensitivity, null);
	}

	/**
	 * Empty input gives null. A parse failure is logged and, if defaultUnit is non-empty, retried
	 * once with it; the retry passes no further default. checkCaseSensitivity runs whatever
	 * caseSensitivity says.
	 */
	public static Unit getUnit(String unit, boolean caseSensitivity, String defaultUnit) {
		if (TextUtils.isEmpty(unit)) {
			return null;
		}
		String s = checkCaseSensitivity(unit);
		Unit result = null;
		try {
			result = new Unit(s, caseSensitivity);
		}
		catch (Exception e) {
			logger.warn("", e);
		}
		if (result == null && !TextUtils.isEmpty(defaultUnit)) {
			return getUnit(defaultUnit, caseSensitivity, null);
		}
		return result;
	}

	/**
	 * Acts only when the parser is case-insensitive. A bare "h" becomes "hr", and "/h" at the end,
	 * "h/" at the start, "/h " and "/h{" gain "r", e.g. "mg/h" gives "mg/hr". "ml/hour" enters the
	 * branch but matches no rule and comes back unchanged. Upper-case H is handled the same way.
	 */
	public static String checkCaseSensitivity(String unit) {
		if (TextUtils.isEmpty(unit)) {
			return unit;
		}
		String s = unit;
		if (!Unit.caseSensitive()) {
			if (unit.equals("h")) {
				return "hr";
			}
			else if (unit.contains("/h") || unit.startsWith("h/")) {
				if (s.endsWith("/h")) s =  s.substring(0, s.length()-2) + "/hr";
				if (s.startsWith("h/")) s = "hr/" + s.substring(2);
				if (s.indexOf("/h ") >= 0) s = s.replace("/h ", "/hr ");
				if (s.indexOf("/h{") >= 0) s = s.replace("/h{", "/hr{");
			}
			else if (unit.equals("H")) {
				return "HR";
			}
			else if (unit.contains("/H") || unit.startsWith("H/")) {
				if (s.endsWith("/H")) s = s.substring(0, s.length()-2) + "/HR";
				if (s.startsWith("H/")) s = "HR/" + s.substring(2);
				if (s.indexOf("/H ") >= 0) s = s.replace("/H ", "/HR ");
				if (s.indexOf("/H{") >= 0) s = s.replace("/H{", "/HR{");
			}
		}
		return s;
	}

	/**
	 * Converts one u1 into u2 and returns true when the result exceeds 1, e.g. hour against minute
	 * gives 60. Null units or units of different dimension give false.
	 */
	public static boolean isBiggerThan(Unit u1, Unit u2) {
		boolean result = false;
		if (u1 != null && u2 != null && u1.isSameUnitDimension(u2)) {
			double d = u1.convertTo(1.0, u2);
			if (d > 1d) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Two nulls count as the same unit; otherwise the answer comes from Unit.equals.
	 */
	public static boolean isSameUnit(Unit u1, Unit u2) {
		boolean result = false;
		if (u1 != null) {
			result = u1.equals(u2);
		}
		else if (u2 == null) {
			// both are null
			result = true;
		}
		return result;
	}

	public static Double getUnitConversionFactor(String fromUnit, String toUnit) {
		return getUnitConversionFactor(fromUnit, toUnit, false, null, null);
	}

	public static Double getUnitConversionFactor(Unit from, Unit to) {
		return getUnitConversionFactor(from, to, false, null, null);
	}

	/**
	 * Both units are turned back into strings and passed to the string overload. Exactly one null
	 * yields null, and two nulls yield 1.0.
	 */
	public static Double getUnitConversionFactor(Unit from, Unit to, boolean analyse, String fromValue4Analyse, String toValue4Analyse) {
		Double result = null;
		if (from != null && to != null) {
			result = getUnitConversionFactor(from.toString(), to.toString(), analyse, fromValue4Analyse, toValue4Analyse);
		}
		else if (from == null && to == null) {
			result = new Double(1.0);
		}
		return result;
	}

	/**
	 * Strings equal ignoring case, or both null, give 1.0 without parsing. With analyse set, a
	 * matching SPECIFY_UNITS token is tagged via TextUtils.subst as token[value], and a later
	 * match overwrites an earlier one. The candidates are then tried in order: tagged from, tagged
	 * to, both tagged, whole-unit [value] suffixes when no token matched, and finally the plain
	 * strings.
	 */
	public static Double getUnitConversionFactor(String fromUnit, String toUnit, boolean analyse, String fromValue4Analyse, String toValue4Analyse) {
		Double result = null;
		if (fromUnit == null && toUnit == null || fromUnit != null && fromUnit.equalsIgnoreCase(toUnit)) {
			result = new Double(1.0);
		}
		if (result == null && analyse && fromUnit != null && toUnit != null && (! TextUtils.isEmpty(fromValue4Analyse) || !TextUtils.isEmpty(toValue4Analyse))) {
			String newFromUnit = null;
			String newToUnit = null;
			for (String s : SPECIFY_UNITS) {
				if (! TextUtils.isEmpty(fromValue4Analyse) && fromUnit.indexOf(s) >= 0) {
					newFromUnit = TextUtils.subst(fromUnit, null, s, " {/*-+^~", s+"["+fromValue4Analyse+"]");
				}
				if (! TextUtils.isEmpty(toValue4Analyse) && toUnit.indexOf(s) >= 0) {
					newToUnit = TextUtils.subst(toUnit, null, s, " {/*-+^~", s+"["+toValue4Analyse+"]");
				}
			}
			if (result == null && !TextUtils.isEmpty(newFromUnit)) {
				result = getConversionFactor(newFromUnit, toUnit);
			}
			if (result == null && !TextUtils.isEmpty(newToUnit)) {
				result = getConversionFactor(fromUnit, newToUnit);
			}
			if (result == null && !TextUtils.isEmpty(newFromUnit) && !TextUtils.isEmpty(newToUnit)) {
				result = getConversionFactor(newFromUnit, newToUnit);
			}
			if (result == null && TextUtils.isEmpty(newFromUnit) && !TextUtils.isEmpty(fromValue4Analyse)) {
				result = getConversionFactor(fromUnit + "[" + fromValue4Analyse + "]" , toUnit);
			}
			if (result == null && TextUtils.isEmpty(newToUnit) && !TextUtils.isEmpty(toValue4Analyse)) {
				result = getConversionFactor(fromUnit, toUnit + "[" + toValue4Analyse + "]");
			}
			if (result == null && TextUtils.isEmpty(newFromUnit) && TextUtils.isEmpty(newToUnit) && !TextUtils.isEmpty(fromValue4Analyse) && !TextUtils.isEmpty(toValue4Analyse)) {
				result = getConversionFactor(fromUnit + "[" + fromValue4Analyse + "]", toUnit + "[" + toValue4Analyse + "]");
			}
		}
		if (result == null) {
			result = getConversionFactor(fromUnit, toUnit);
		}
		// Factors at or below 0.0001 are not rounded, so that a factor such as 1.0E-6 keeps its
		// significant digits.
		int precision = 11;
		if (result != null && result.doubleValue() > 0.0001 && precision >= 0) {
			result = Utils.round(result, precision);
		}
		return result;
	}

	/**
	 * Returns null when the dimensions differ or parsing throws; a null from string raises a
	 * NullPointerException and ends here too.
	 */
	private static Double getConversionFactor(String from, String to) {
		try {
			if (from.equals(to)) {
				return 1d;
			}
			Unit u1 = new Unit(from);
			Unit u2 = new Unit(to);
			if (u1.dim().equals(u2.dim())) {
				return u1.convertTo(1d, u2);
			}
		}
		catch (RuntimeException e) {
			// do nothing
		}
		return null;
	}

	/**
	 * A null unit gives false, while a null or empty text list accepts any non-null unit.
	 * Annotation keys are compared ignoring case, and a null key matches a null text.
	 */
	public static boolean containsAnnotation(Unit u, Collection<String> annotationTexts) {
		boolean result = false;
		if (u == null) {
			return result;
		}
		if (annotationTexts == null || annotationTexts.isEmpty()) {
			return true;
		}
		Map annoMap = u.getAnnotations();
		if (annoMap == null || annoMap.isEmpty()) {
			return result;
		}
		Set<String> annoSet = annoMap.keySet();
		for (String anno : annoSet) {
			for (String annotationText : annotationTexts) {
				if (anno != null && anno.equalsIgnoreCase(annotationText) || anno == null && annotationText == null) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Applied to the upper-cased unit string: it needs a /H, /HR or /MIN segment that ends the
	 * string or is followed by further '/' parts, e.g. "ML/MIN/KG" matches but "MG/HOUR" does not.
	 */
	private static final Pattern REG_EX_UNIT_CONTAINS_TIME = Pattern.compile(".*/(H|HR|MIN)(/.+|)");

	/**
	 * Units that are not user units count when the time slot of their dimension is non-zero in
	 * either sign, so a rate per hour counts. User units fall back to the regex.
	 */
	public static boolean containsTimeUnit(Unit u) {
		boolean result = false;
		if (u == null) {
			return result;
		}
		if (! u.isUserUnit()) {
			// The getMax check keeps elementAt(UCUM_DIM_TIME) in range.
			if (u.dim() != null && Dimension.getMax() > UCUM_DIM_TIME && u.dim().elementAt(UCUM_DIM_TIME) != 0) {
				result = true;
			}
		}
		else {
			String uString = u.toString().toUpperCase();
			Matcher m = REG_EX_UNIT_CONTAINS_TIME.matcher(uString);
			if (m.matches()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * These are indexes into the Dimension exponent vector, shared by containsTimeUnit and
	 * isSpecificUnitType.
	 */
	private static final int UCUM_DIM_WEIGHT = 1;

	private static final int UCUM_DIM_TIME = 2;

	public static boolean isWeightUnit(Unit u) {
		return isSpecificUnitType(u, UCUM_DIM_WEIGHT);
	}

	public static boolean isTimeUnit(Unit u) {
		return isSpecificUnitType(u, UCUM_DIM_TIME);
	}

	/**
	 * Returns true only when the exponent at unitType is non-zero and every other exponent below
	 * Dimension.getMax() is zero. A compound unit such as a rate over time therefore fails.
	 */
	private static boolean isSpecificUnitType(Unit u, int unitType) {
		Dimension dimension = (u != null) ? u.dim() : null;
		if (dimension != null && unitType >= 0 && Dimension.getMax() >= unitType) {
			for (int a = 0; a < Dimension.getMax(); a++) {
				if (a == unitType && dimension.elementAt(a) == 0 || a != unitType && dimension.elementAt(a) != 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

}
