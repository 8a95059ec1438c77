/*
 * Checks DateUtils for elapsed-time text, month and quarter differences, the end of a quarter, day
 * counts, and strict parsing against a list of patterns.
 */
package com.id.shared.app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class DateUtilsTest
{
	@Test
	void differencesAndCalendarArithmetic()
	{
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, which is one day, hour, minute and
		// second.
		assertEquals("1 day 1 hour 1 minute 1 second", DateUtils.timeDifferenceAsString(90061000L));
		// After the largest nonzero unit, zero units are still written, in plural.
		assertEquals("1 hour 0 minutes 0 seconds", DateUtils.timeDifferenceAsString(3600000L));
		// Leading zero units are dropped.
		assertEquals("5 seconds", DateUtils.timeDifferenceAsString(5000L));
		assertEquals("1 second 500 millis", DateUtils.timeDifferenceAsStringMilli(1500L));

		// whole months: one less when the later day of month is smaller, in either order
		assertEquals(0, DateUtils.monthsBetween(DateUtils.createDate(2024, 1, 31), DateUtils.createDate(2024, 2, 28)));
		// With the later date first the result is still positive.
		assertEquals(2, DateUtils.monthsBetween(DateUtils.createDate(2024, 3, 15), DateUtils.createDate(2024, 1, 15)));
		// quarters strictly between
		assertEquals(1, DateUtils.quartersBetween(DateUtils.createDate(2024, 2, 1), DateUtils.createDate(2024, 8, 1)));
		// From Q4 of one year to Q1 two years later, the four quarters of the middle year lie
		// between.
		assertEquals(4, DateUtils.quartersBetween(DateUtils.createDate(2023, 11, 1), DateUtils.createDate(2025, 1, 1)));
		// Two dates in the same quarter have nothing between them and give -1.
		assertEquals(-1, DateUtils.quartersBetween(DateUtils.createDate(2024, 4, 1), DateUtils.createDate(2024, 5, 1)));
		assertEquals("2024-06-30 23:59:59.999",
				DateUtils.toString(DateUtils.toEndOfQuarter(DateUtils.createDate(2024, 5, 7)), "yyyy-MM-dd HH:mm:ss.SSS"));
		// howManyDays counts both ends, while daysBetween gives the plain difference whatever the
		// order.
		assertEquals(3, DateUtils.howManyDays(LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 3)));
		assertEquals(2, DateUtils.daysBetween(LocalDate.of(2024, 3, 3), LocalDate.of(2024, 3, 1)));
	}

	@Test
	void parsingTriesEachPatternStrictly()
	{
		// day 31 in February is rejected, not rolled over, so the next pattern is tried
		assertNull(DateUtils.parse("31.02.2024", DateUtils.PATTERN_GERMAN_DATE));
		assertEquals("2024-03-01 00:00",
				DateUtils.toString(DateUtils.parse("2024-03-01", DateUtils.PATTERN_GERMAN_DATE, DateUtils.PATTERN_SERVER_DATE),
						DateUtils.PATTERN_SERVER_DATE_TIME));
		// A blank input parses to null.
		assertNull(DateUtils.parse(" ", DateUtils.PATTERN_SERVER_DATE));
		// a date-only pattern in the list gives midnight
		assertEquals(LocalDateTime.of(2024, 3, 1, 0, 0),
				DateUtils.parseLocalDateTime("01.03.2024", DateUtils.PATTERN_GERMAN_DATE_TIME, DateUtils.PATTERN_GERMAN_DATE));
		assertEquals(LocalDateTime.of(2024, 3, 1, 13, 45),
				DateUtils.parseLocalDateTime("01.03.2024 13:45", DateUtils.PATTERN_GERMAN_DATE_TIME, DateUtils.PATTERN_GERMAN_DATE));
	}
}
