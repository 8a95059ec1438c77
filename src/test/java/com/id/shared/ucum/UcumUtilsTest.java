/*
 * Checks UcumUtils and UcumFormatter against a unit table that must already be loaded. It covers
 * conversion within one dimension, refusal across dimensions, and comparison and classification of
 * parsed units. It also covers normalising written unit strings into codes the table parses. Units
 * are parsed with getUnit and then handed to the comparison and classification calls, and an
 * unknown code gives null.
 */
package com.id.shared.ucum;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UcumUtilsTest {

	/**
	 * JUnit runs this once before all tests, so if the table is not loaded every test fails before
	 * any conversion runs.
	 */
	@BeforeAll
	static void readUnitTable() {
		// the setting ucum.units defaults to ./data/ucum/ucum-ci.units, case-insensitive codes
		assertTrue(UcumUtils.isUcumInitialized());
	}

	@Test
	void convertsWithinADimensionAndRefusesAcross() {
		// The argument order is from-unit, value, to-unit: 1 g is 1000 mg.
		assertEquals(1000.0, UcumUtils.convertValue("g", 1.0, "mg"));
		// "h" is henry among the case-insensitive codes: checkCaseSensitivity makes it "hr"
		assertEquals("mg/hr", UcumUtils.checkCaseSensitivity("mg/h"));
		assertEquals("hr/d", UcumUtils.checkCaseSensitivity("h/d"));
		// Passed straight to convertValue, "h" is expected to be read as hours: 2 × 60 = 120 min.
		assertEquals(120.0, UcumUtils.convertValue("h", 2.0, "min"));
		// A rate per hour is 24 times that rate per day, so the factor from mg/hr to mg/d is 24.
		assertEquals(24.0, UcumUtils.getUnitConversionFactor("mg/hr", "mg/d"));
		// Across dimensions, convertValue and getUnitConversionFactor give null, while convert on
		// parsed units gives -1.0.
		assertNull(UcumUtils.convertValue("g", 1.0, "s"));
		assertNull(UcumUtils.getUnitConversionFactor("g", "s"));
		assertEquals(-1.0, UcumUtils.convert(UcumUtils.getUnit("g"), 1.0, UcumUtils.getUnit("s")));
		assertNull(UcumUtils.getUnit("parsec"));
		// With an unknown first code, this form yields the unit named by the third argument.
		assertEquals("mg", UcumUtils.getUnit("parsec", true, "mg").toString());
	}

	@Test
	void comparesAndClassifiesUnits() {
		// hr is larger than min, but units of different dimensions, such as g and min, compare as
		// false rather than failing.
		assertTrue(UcumUtils.isBiggerThan(UcumUtils.getUnit("hr"), UcumUtils.getUnit("min")));
		assertFalse(UcumUtils.isBiggerThan(UcumUtils.getUnit("min"), UcumUtils.getUnit("hr")));
		assertFalse(UcumUtils.isBiggerThan(UcumUtils.getUnit("g"), UcumUtils.getUnit("min")));
		// With this table, codes match regardless of case, and two nulls count as the same unit.
		assertTrue(UcumUtils.isSameUnit(UcumUtils.getUnit("MG"), UcumUtils.getUnit("mg")));
		assertFalse(UcumUtils.isSameUnit(UcumUtils.getUnit("g"), UcumUtils.getUnit("mg")));
		assertTrue(UcumUtils.isSameUnit(null, null));

		// isWeightUnit holds only for a plain mass: mg/kg is a ratio and is refused.
		assertTrue(UcumUtils.isWeightUnit(UcumUtils.getUnit("mg")));
		assertFalse(UcumUtils.isWeightUnit(UcumUtils.getUnit("mg/kg")));
		// isTimeUnit wants a plain time unit, while containsTimeUnit also accepts a time part
		// inside a rate such as mg/hr.
		assertTrue(UcumUtils.isTimeUnit(UcumUtils.getUnit("d")));
		assertFalse(UcumUtils.isTimeUnit(UcumUtils.getUnit("mg/hr")));
		assertTrue(UcumUtils.containsTimeUnit(UcumUtils.getUnit("mg/hr")));
		assertFalse(UcumUtils.containsTimeUnit(UcumUtils.getUnit("mg/kg")));
		// The annotation match ignores case: {Tbl} is found by "tbl".
		assertTrue(UcumUtils.containsAnnotation(UcumUtils.getUnit("mg{Tbl}"), List.of("tbl")));
		assertFalse(UcumUtils.containsAnnotation(UcumUtils.getUnit("mg"), List.of("tbl")));
	}

	@Test
	void formatterNormalisesWrittenUnits() {
		// The micro sign becomes the ASCII u.
		assertEquals("ug/kg", UcumFormatter.getUcumUnitString("\u00B5g/kg"));
		assertEquals("IE/ml", UcumFormatter.getUcumUnitString("I.E./ml"));
		// x10E3 is read as 10 × 10^3 = 10000.
		assertEquals("10000/l", UcumFormatter.getUcumUnitString("x10E3/l"));
		assertEquals("m2", UcumFormatter.getUcumUnitString("m\u00B2"));
		// each unit keeps its own letter and number, and a superscript one counts as well
		assertEquals("m2/s2", UcumFormatter.getUcumUnitString("m\u00B2/s\u00B2"));
		assertEquals("m2/s2", UcumFormatter.getUcumUnitString("m^2/s^2"));
		// Each number is expanded on its own: 2E3 is 2000 and 5E2 is 500.
		assertEquals("2000/500", UcumFormatter.getUcumUnitString("2E3/5E2"));
		assertEquals("cm1", UcumFormatter.getUcumUnitString("cm\u00B9"));
		// A caret power before a unit is kept as UCUM's 10*3, not multiplied out.
		assertEquals("10*3/ul", UcumFormatter.getUcumUnitString("10^3/ul"));
		assertEquals("1/d", UcumFormatter.getUcumUnitString("/d", false));
		// Round and curly brackets swap: the outer pair becomes {} and the inner pair becomes ().
		assertEquals("mg{a(b)}", UcumFormatter.replaceBrackets("mg(a{b})"));
		// the normalised text is a unit the table knows: IE is a user unit of 1 [IU]
		assertEquals(1000.0, UcumUtils.convertValue(UcumFormatter.getUcumUnitString("I.E./ml"), 1.0, "IE/l"));
	}
}
