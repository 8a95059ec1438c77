/*
 * Stand-in for org.regenstrief.ucum.Unit: not the vendor's code; written from the callers in
 * com.id.shared.ucum. Parsing, dimensions and conversion factors come from org.fhir:ucum over the
 * definitions UnitTab.read loaded.
 */
package org.regenstrief.ucum;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fhir.ucum.Canonical;
import org.fhir.ucum.Component;
import org.fhir.ucum.Converter;
import org.fhir.ucum.Decimal;
import org.fhir.ucum.ExpressionParser;
import org.fhir.ucum.Symbol;
import org.fhir.ucum.Term;
import org.fhir.ucum.UcumException;
import org.fhir.ucum.UcumModel;
import org.fhir.ucum.special.Registry;

public class Unit {

	private static final Pattern ANNOTATION = Pattern.compile("\\{([^}]*)\\}");

	private final String text;
	private final Decimal factor;
	private final Dimension dim = new Dimension();
	private final boolean userUnit;

	public Unit(String s) {
		this(s, caseSensitive());
	}

	/**
	 * Case-sensitive codes are used only when both the table and the caller ask for them; else
	 * the text is read with the upper-case codes. An unknown unit throws IllegalArgumentException.
	 */
	public Unit(String s, boolean caseSensitive) {
		if (UnitTab.currentDefinitionFile == null) {
			throw new IllegalStateException("no UCUM unit table read");
		}
		if (s == null) {
			throw new IllegalArgumentException("unit is null");
		}
		boolean cs = caseSensitive && UnitTab.caseSensitive;
		UcumModel model = cs ? UnitTab.csModel : UnitTab.ciModel;
		try {
			Term term = new ExpressionParser(model).parse(cs ? s : s.toUpperCase());
			Canonical c = new Converter(model, new Registry()).convert(term);
			for (Canonical.CanonicalUnit cu : c.getUnits()) {
				dim.add(cu.getBase().getDim(), cu.getExponent());
			}
			this.text = s;
			this.factor = c.getValue();
			this.userUnit = usesUserUnit(term);
		}
		catch (UcumException | RuntimeException e) {
			throw new IllegalArgumentException("unknown unit '" + s + "': " + e.getMessage(), e);
		}
	}

	private static boolean usesUserUnit(Component c) {
		if (c instanceof Symbol) {
			return UnitTab.userUnits.contains(((Symbol) c).getUnit());
		}
		if (c instanceof Term) {
			Term t = (Term) c;
			return usesUserUnit(t.getComp()) || usesUserUnit(t.getTerm());
		}
		return false;
	}

	/** Whether the table read last has case-sensitive codes. */
	public static boolean caseSensitive() {
		return UnitTab.caseSensitive;
	}

	public Dimension dim() {
		return dim;
	}

	public boolean isSameUnitDimension(Unit other) {
		return other != null && dim.equals(other.dim);
	}

	/** measurement in this unit, expressed in unit to; other dimensions throw IllegalArgumentException */
	public double convertTo(double measurement, Unit to) {
		if (!isSameUnitDimension(to)) {
			throw new IllegalArgumentException("'" + text + "' and '" + (to != null ? to.text : null) + "' are of different dimensions");
		}
		try {
			return measurement * Double.parseDouble(factor.divide(to.factor).asDecimal());
		}
		catch (UcumException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** annotation text (between braces) to the number of times it occurs */
	public Map<String, Integer> getAnnotations() {
		Map<String, Integer> result = new LinkedHashMap<>();
		Matcher m = ANNOTATION.matcher(text);
		while (m.find()) {
			result.merge(m.group(1), 1, Integer::sum);
		}
		return result;
	}

	/** Whether a unit defined in the table file takes part. */
	public boolean isUserUnit() {
		return userUnit;
	}

	/** Same dimension and same size: "g" equals "1000.mg". */
	@Override
	public boolean equals(Object o) {
		return o instanceof Unit && dim.equals(((Unit) o).dim) && factor.comparesTo(((Unit) o).factor) == 0;
	}

	@Override
	public int hashCode() {
		return dim.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
