/*
 * Wraps a Date with dd.MM.yyyy style formatting helpers, a shared stopwatch and static helpers for
 * day and year differences.
 */
package com.id.shared;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;


public class DateTime {
    public static final String DATETIME_FORMAT = "dd.MM.yyyy HH:mm:ss";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String DATE_FORMAT = "dd.MM.yyyy";

    private Date tmpdate;
    /**
     * Shared by all instances and threads: start() sets it and stop() measures from it, so there
     * is one stopwatch at a time.
     */
    private static long time;

    public DateTime() {
        tmpdate = new Date(System.currentTimeMillis());
    }

    public DateTime(long milliseconds) {
        tmpdate = new Date(milliseconds);
    }

    public DateTime(Date date) {
        tmpdate = date;
    }

    public Date getDate() {
        return tmpdate;
    }

    /**
     * A new SimpleDateFormat is built on each call instead of being shared.
     */
    public String dateToStr() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(tmpdate);
    }

    public String dateToStr(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(tmpdate);
    }

    public String timeToStr() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        return sdf.format(tmpdate);
    }

    public String dateTimeToStr() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT);
        return sdf.format(tmpdate);
    }

    public String toString() {
        return tmpdate.toString();
    }

    public int compareToDateTime(DateTime obj) {
        return this.tmpdate.compareTo(obj.getDate());
    }
    public static DateTime currentDateTime() {
        return new DateTime();
    }

    public static void start(String msg) {
        System.out.println(msg);
        time = System.currentTimeMillis();
    }
    public static void stop(String msg) {
        long elapsed = System.currentTimeMillis() - time;
        System.out.println(msg + ":" + elapsed + " msec");
    }

    public static void main(String[] s) {
        System.out.println("Date/Time: " + currentDateTime().dateTimeToStr());
    }

    /**
     * The day count is truncated toward zero, for example 36 hours gives 1 and minus 36 hours
     * gives -1. A date1 later than date2 gives a negative result.
     */
    public static int daysDifference(Date date1, Date date2) {
       	long differenceMilliseconds = date2.getTime() - date1.getTime();
        return (int) (differenceMilliseconds / (24.0 * 60 * 60 * 1000));
    }

    /**
     * Counts full years between the two dates, and the sign shows which date comes first. For
     * example 2020-03-10 to 2023-03-09 gives 3 - 0 with d1 = -1, so the count drops to 2; with the
     * dates swapped it gives -2.
     */
    public static int yearsDifference(Date date1, Date date2) {

		Calendar first = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		int factor = 1;

		// Equal dates go to the else branch, where y1 is 0, so the result is 0.
		if (date2.getTime() - date1.getTime() > 0){
   			first.setTime(date1);
   			last.setTime(date2);
   		} else {
   			factor = -1;
   			first.setTime(date2);
   			last.setTime(date1);
   		}

   		int y1 = last.get(Calendar.YEAR) - first.get(Calendar.YEAR);
   		int m1 = last.get(Calendar.MONTH) - first.get(Calendar.MONTH);
   		int d1 = last.get(Calendar.DATE) - first.get(Calendar.DATE);

   		if (y1 > 0) {
   			if (m1 < 0 || (m1 == 0 && d1 < 0)) {
   				y1--;
   			}
   		}

		return y1 * factor;
	}
}
