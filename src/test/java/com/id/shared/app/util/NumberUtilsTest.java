/*
 * Checks NumberUtils packing of decimals into a significand and a power-of-ten exponent, round
 * trips through text, rounding when the significand is too wide, and parsing, hex conversion and
 * tolerant comparison of doubles.
 */
package com.id.shared.app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class NumberUtilsTest
{
	/**
	 * Encodes with widths 16 and 6 and decodes to the pair of significand and exponent.
	 */
	private static long[] decoded(String number) throws Exception
	{
		return NumberUtils.decodeNumber(NumberUtils.encodeDecimal(number, 16, 6), 16, 6);
	}

	@Test
	void decimalsPackIntoSignificandAndExponent() throws Exception
	{
		// The packed value 645 decodes back to significand -5 and exponent 2.
		assertEquals(645, NumberUtils.encodeNumber(-5, 2, 8, 4));
		assertArrayEquals(new long[] { -5, 2 }, NumberUtils.decodeNumber(645, 8, 4));

		// The exponent is the power of ten of the leading digit: 12,5 is 1.25 × 10^1, 0,05 is 5 ×
		// 10^-2, 1200 is 1.2 × 10^3.
		assertArrayEquals(new long[] { 125, 1 }, decoded("12,5"));
		assertArrayEquals(new long[] { 5, -2 }, decoded("0,05"));
		assertArrayEquals(new long[] { 12, 3 }, decoded("1200"));
		// Trailing zeros leave the significand, so 12,00 packs like 12.
		assertArrayEquals(new long[] { 12, 1 }, decoded("12,00"));
		// in German an English fraction keeps its point, three digits after it are grouping
		assertArrayEquals(new long[] { 125, 1 }, decoded("12.5"));
		// 1.234 reads as 1234, that is 1.234 × 10^3.
		assertArrayEquals(new long[] { 1234, 3 }, decoded("1.234"));

		for (String number : new String[] { "12,5", "0,05", "1200", "-3,75", "0" })
			assertEquals(number, NumberUtils.decodeDecimal(NumberUtils.encodeDecimal(number, 16, 6), 16, 6));

		// a significand too large loses its last digits by rounding, the exponent stays
		assertEquals("124", NumberUtils.decodeDecimal(NumberUtils.encodeDecimal("123,45", 8, 4), 8, 4));
		// unless rounding carries into a new leading digit
		assertEquals("100", NumberUtils.decodeDecimal(NumberUtils.encodeDecimal("99,9", 8, 4), 8, 4));
		assertThrows(ExponentTooLargeException.class, () -> NumberUtils.encodeDecimal("100000000", 8, 4));
		// A fraction without a leading digit is rejected.
		assertThrows(NumberFormatException.class, () -> NumberUtils.encodeDecimal(",5", 8, 4));
	}

	@Test
	void parsingAndComparing() throws Exception
	{
		// German grouping point and decimal comma.
		assertEquals(1234.5, NumberUtils.stringToDouble("1.234,5"));
		assertEquals("1234,5", NumberUtils.doubleToString(1234.5));
		assertTrue(NumberUtils.isDecimal("-12,5", Locale.GERMANY));
		assertFalse(NumberUtils.isDecimal("x12", Locale.GERMANY));
		assertEquals(255, NumberUtils.getDecFromHexString("0xff"));
		// Input that is not hex gives -1.
		assertEquals(-1, NumberUtils.getDecFromHexString("1,5"));
		assertEquals("ff", NumberUtils.getHexFromDecString("255"));
		// 0.1 + 0.2 differs from 0.3 in binary, yet the two count as equal.
		assertTrue(NumberUtils.equalDoubles(0.1 + 0.2, 0.3));
		// Two nulls are equal, but null and a number are not.
		assertTrue(NumberUtils.equalDoubles((Double) null, null));
		assertFalse(NumberUtils.equalDoubles(null, 1.0));
	}
}
