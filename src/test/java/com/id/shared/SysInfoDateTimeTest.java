/*
 * Runs the main methods of SysInfo and DateTime with System.out captured and checks their output
 * against system properties and a dd.MM.yyyy date shape. Also checks the whole-day and whole-year
 * differences computed by DateTime, including their sign when the arguments are swapped.
 */
package com.id.shared;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

public class SysInfoDateTimeTest
{
	/**
	 * Puts a buffer in place of System.out while run executes, restores the old stream in finally
	 * even if run throws, and returns everything printed.
	 */
	public static String captureOut(Runnable run)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			run.run();
		}
		finally
		{
			System.setOut(old);
		}
		return buffer.toString();
	}

	@Test
	void mainsPrintSystemInformationAndTime()
	{
		String info = captureOut(() -> SysInfo.main(new String[0]));
		assertTrue(info.contains("OSName: " + System.getProperty("os.name")));
		assertTrue(info.contains("JavaVersion: " + System.getProperty("java.version")));
		// (?s) lets .* cross line breaks, and \R requires the date to end its line.
		assertTrue(info.matches("(?s).*SystemDate: \\d\\d\\.\\d\\d\\.\\d{4}\\R.*"));

		String now = captureOut(() -> DateTime.main(new String[0]));
		assertTrue(now.matches("Date/Time: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\R"), now);
	}

	@Test
	void differencesCountWholeDaysAndYears()
	{
		Calendar from = new GregorianCalendar(2000, Calendar.MARCH, 15, 0, 0);
		Calendar to = new GregorianCalendar(2000, Calendar.MARCH, 16, 12, 0);
		// Thirty-six hours apart count as one whole day, and swapped arguments give the negative.
		assertEquals(1, DateTime.daysDifference(from.getTime(), to.getTime()));
		assertEquals(-1, DateTime.daysDifference(to.getTime(), from.getTime()));

		Calendar dayBefore = new GregorianCalendar(2002, Calendar.MARCH, 14);
		Calendar birthday = new GregorianCalendar(2002, Calendar.MARCH, 15);
		// One day short of the second anniversary still counts as 1 year; on the anniversary
		// itself it is 2.
		assertEquals(1, DateTime.yearsDifference(from.getTime(), dayBefore.getTime()));
		assertEquals(2, DateTime.yearsDifference(from.getTime(), birthday.getTime()));
		assertEquals(-2, DateTime.yearsDifference(birthday.getTime(), from.getTime()));
	}
}
