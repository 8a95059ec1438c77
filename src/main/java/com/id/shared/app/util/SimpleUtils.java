package com.id.shared.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date helpers working on epoch milliseconds.
 */
public final class SimpleUtils {

	/**
	 * The "open" date 2999-01-01 00:00 (CET) that stands for a missing or unreadable date.
	 */
	public static final long OPEN_DATE = 32472140400000L;

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	private SimpleUtils() {
		// No Constructor
	}

	/**
	 * A "yyyyMMdd" text, or an XML date or date-time ("yyyy-MM-dd", "yyyy-MM-ddThh:mm:ss"), as
	 * epoch milliseconds at local midnight of that day. Empty, short or unreadable text gives
	 * {@link #OPEN_DATE}. Only the day is read, so "20240131T1200" is 2024-01-31.
	 */
	public static long String2Date(String yyyyMMdd) {
		if (yyyyMMdd == null || yyyyMMdd.length() < 8) {
			return OPEN_DATE;
		}
		boolean xml = yyyyMMdd.charAt(4) == '-';
		SimpleDateFormat format = new SimpleDateFormat(xml ? "yyyy-MM-dd" : "yyyyMMdd");
		format.setLenient(false);
		try {
			return format.parse(xml ? yyyyMMdd : yyyyMMdd.substring(0, 8)).getTime();
		} catch (ParseException e) {
			return OPEN_DATE;
		}
	}

	/**
	 * Whole days from 'from' to 'to' (negative when to is earlier); a day shortened or lengthened
	 * by a daylight saving change still counts as one.
	 */
	public static long differenzInTagen(long from, long to) {
		return Math.round((double) (to - from) / MILLIS_PER_DAY);
	}
}
