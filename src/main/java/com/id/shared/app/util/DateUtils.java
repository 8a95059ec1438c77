/*
 * Static date and time helpers that span the legacy Date and Calendar types and the java.time
 * types, evaluated in the JVM's default time zone unless a zone comes with the value. Date
 * arithmetic helpers such as incDays, withoutTime or toEndOfDay copy the input into a fresh
 * Calendar and return a new Date, while their Calendar overloads change the calendar they are
 * given. Shared state is read-only: an invalid-date threshold and two pattern lists, each built
 * once in a static block. Parsing tries patterns in list order and returns the first success, and
 * the conversion helpers bridge Date and java.time for the comparison, range and formatting
 * methods.
 */
package com.id.shared.app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQuery;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;

public final class DateUtils {

    /**
     * Fixed approximations: a year is taken as 365 days and a month as 30, regardless of leap
     * years or month length.
     */
    public static final long DAYS_PER_YEAR = 365L;

    public static final long DAYS_PER_MONTH = 30L;

    public static final long DAYS_PER_WEEK = 7L;

    public static final long HOURS_PER_DAY = 24L;

    public static final long MINUTES_PER_HOUR = 60L;

    public static final long SECONDS_PER_MINUTE = 60L;

    public static final long SECOND_IN_MILLIS = 1000L;

    /**
     * Millisecond sizes derived from the counts above in long arithmetic; the elapsed-time
     * formatters divide by them from the largest unit to the smallest.
     */
    public static final long MINUTE_IN_MILLIS = 1000L * SECONDS_PER_MINUTE;

    public static final long HOUR_IN_MILLIS = 1000L * MINUTES_PER_HOUR * SECONDS_PER_MINUTE;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which assumes every day has 24 hours, so spans across a
     * daylight-saving switch differ by an hour unless corrected.
     */
    public static final long DAY_IN_MILLIS = 1000L * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY;

    public static final long DAY_IN_SECONDS = SECONDS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY;

    /**
     * Patterns shared by SimpleDateFormat and DateTimeFormatter: the German forms are day-first
     * with dots, the server forms are year-first with dashes, and FORMAT_DATE equals
     * PATTERN_SERVER_DATE.
     */
    public static final String PATTERN_GERMAN_DATE = "dd.MM.yyyy";

    public static final String PATTERN_GERMAN_DATE_TIME = "dd.MM.yyyy HH:mm";

    public static final String PATTERN_GERMAN_DATE_TIME_WITH_SECONDS = "dd.MM.yyyy HH:mm:ss";

    public static final String PATTERN_SERVER_DATE = "yyyy-MM-dd";

    public static final String PATTERN_SERVER_DATE_TIME = "yyyy-MM-dd HH:mm";

    public static final String PATTERN_SERVER_DATE_TIME_WITH_SECONDS = "yyyy-MM-dd HH:mm:ss";

    public static final String FORMAT_TIME = "HH:mm:ss";

    public static final String FORMAT_TIME_SHORT = "HH:mm";

    public static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * The quoted 'T' is a literal separator between date and time, as in ISO-8601 local
     * date-times; the next constant adds milliseconds after a dot.
     */
    public static final String FORMAT_DATETIME = "yyyy-MM-dd'T'HH:mm:ss";

    public static final String FORMAT_DATE_TIME_WITH_SECONDS_AND_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * Lower bound for the isInvalid checks, set in the static block to 31.12.1899 00:00:00.001 in
     * the default zone, with LocalDateTime and LocalDate copies taken from the same instant.
     */
    private static final Date invalidDate;

    private static final LocalDateTime invalidLocalDateTime;

    private static final LocalDate invalidLocalDate;

    static {
        // 31.12.1899, everything before counts as invalid
        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance(Locale.GERMANY);
        // The calendar starts at the current moment, so every field down to MILLISECOND is set to
        // make the threshold independent of when the class loads. The millisecond of 1 puts
        // midnight of 31.12.1899 strictly before the threshold, so it counts as invalid for Date
        // and LocalDateTime, while the LocalDate copy is plain 1899-12-31, which
        // isInvalid(LocalDate) accepts.
        calendar.set(Calendar.YEAR, 1899);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        invalidDate = calendar.getTime();
        invalidLocalDateTime = getLocalDateTimeFromDate(invalidDate);
        invalidLocalDate = getLocalDateFromDate(invalidDate);
    }

    /**
     * Builds a new value at midnight of 31.12.1899 on each call instead of returning the cached
     * threshold, which lies one millisecond later; isInvalid therefore reports this value as
     * invalid.
     */
    public static LocalDateTime getInvalidLocalDateTime() {
        return LocalDateTime.of(1899, 12, 31, 0, 0);
    }

    /**
     * Private constructor: the class has only static members and is never instantiated.
     */
    private DateUtils() {
    }

    /**
     * Moves the date to the last millisecond of its quarter, keeping the input's year. Month
     * indexes are 0-based, so 2, 5, 8 and 11 are March, June, September and December; a date in
     * May gives quarter 2 and becomes 30 June 23:59:59.999. Null input gives null.
     */
    public static Date toEndOfQuarter(Date pDate) {
        if (pDate == null) {
            return null;
        }
        int quarter = getQuarter(pDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        switch(quarter) {
            case 1: // I. Quartal => 31. 03.
                // Calendar.set is resolved lazily at getTime, so setting MONTH before DAY_OF_MONTH
                // does not roll over even when the input day is the 31st.
                cal.set(Calendar.MONTH, 2);
                cal.set(Calendar.DAY_OF_MONTH, 31);
                toEndOfDay(cal);
                return cal.getTime();
            case 2: // II. Quartal => 30. 06.
                cal.set(Calendar.MONTH, 5);
                cal.set(Calendar.DAY_OF_MONTH, 30);
                toEndOfDay(cal);
                return cal.getTime();
            case 3: // III. Quartal => 30. 09.
                cal.set(Calendar.MONTH, 8);
                cal.set(Calendar.DAY_OF_MONTH, 30);
                toEndOfDay(cal);
                return cal.getTime();
            case 4: // IV. Quartal => 31. 12.
                cal.set(Calendar.MONTH, 11);
                cal.set(Calendar.DAY_OF_MONTH, 31);
                toEndOfDay(cal);
                return cal.getTime();
        }
        return null;
    }

    /**
     * Month is 1-based here: createDate(y, 2, 1) gives 1 February of year y at midnight in the
     * default zone.
     */
    public static Date createDate(int pYear, int pMonth, int pDay) {
        return createDate(pYear, pMonth, pDay, 0, 0);
    }

    /**
     * clear() drops the current time, so seconds and milliseconds come out as zero, and the month
     * is shifted to Calendar's 0-based index. Calendar is lenient by default, so out-of-range
     * values such as day 32 roll into the next month instead of failing.
     */
    public static Date createDate(int pYear, int pMonth, int pDay, int pHour, int pMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(pYear, pMonth - 1, pDay, pHour, pMinute, 0);
        return calendar.getTime();
    }

    /**
     * Bridges three weekday numberings: id holds the Calendar constant (Sunday 1 to Saturday 7),
     * position the ISO order (Monday 1 to Sunday 7), and name a two-letter label that getByName
     * matches.
     */
    public enum DayOfWeek {
        MONDAY(Calendar.MONDAY, "Mo", 1),
        TUESDAY(Calendar.TUESDAY, "Di", 2),
        WEDNESDAY(Calendar.WEDNESDAY, "Mi", 3),
        THURSDAY(Calendar.THURSDAY, "Do", 4),
        FRIDAY(Calendar.FRIDAY, "Fr", 5),
        SATURDAY(Calendar.SATURDAY, "Sa", 6),
        SUNDAY(Calendar.SUNDAY, "So", 7);

        private String name;
        private int id;
        private int position;

        DayOfWeek(int pId, String pName, int pPosition) {
            this.name = pName;
            this.id = pId;
            this.position = pPosition;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        /**
         * Exact, case-sensitive match on the two-letter label; an unknown label or null gives
         * null.
         */
        public static DayOfWeek getByName(String pName) {
            if (pName == null) {
                return null;
            }
            for (DayOfWeek day : values()) {
                if (day.getName().equals(pName)) {
                    return day;
                }
            }
            return null;
        }

        /**
         * Linear search by Calendar constant, which getDayOfWeek uses to map Calendar.DAY_OF_WEEK;
         * values outside 1 to 7 give null.
         */
        public static DayOfWeek getById(int pId) {
            for (DayOfWeek day : values()) {
                if (day.getId() == pId) {
                    return day;
                }
            }
            return null;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Uses position, not id, because java.time.DayOfWeek.of expects ISO numbering; passing the
         * Calendar id would turn Sunday (1) into Monday and shift every other day as well.
         */
        public String getDisplayName(TextStyle pTextStyle, Locale pLocale) {
            return java.time.DayOfWeek.of(position).getDisplayName(pTextStyle, pLocale);
        }
    }

    /**
     * Splits a millisecond span into days, hours, minutes and seconds by dividing by each unit
     * size and subtracting what was taken. A larger unit switches on every smaller one, so
     * 86,400,000 ms reads "1 day 0 hours 0 minutes 0 seconds" and 90,061,000 ms reads "1 day 1
     * hour 1 minute 1 second". Seconds always appear, leftover milliseconds are dropped, and 0
     * gives "0 seconds".
     */
    public static String timeDifferenceAsString(long pDiffInMili) {
        // converter
        long dayCount = pDiffInMili / DAY_IN_MILLIS;
        pDiffInMili -= dayCount * DAY_IN_MILLIS;
        long hourCount = pDiffInMili / HOUR_IN_MILLIS;
        pDiffInMili -= hourCount * HOUR_IN_MILLIS;
        long minCount = pDiffInMili / MINUTE_IN_MILLIS;
        pDiffInMili -= minCount * MINUTE_IN_MILLIS;
        long secCount = pDiffInMili / SECOND_IN_MILLIS;

        StringBuilder buffer = new StringBuilder("");
        buffer.append(handleDay(dayCount));
        buffer.append(handleDaysHours(dayCount, hourCount));
        buffer.append(handleDaysHoursMinutes(dayCount, hourCount, minCount));
        buffer.append(handleSeconds(secCount));
        return buffer.toString();
    }


    /**
     * Always emitted and placed last, so it has no trailing space; the plural 's' applies to every
     * count but 1, including 0.
     */
    private static StringBuilder handleSeconds(long pSecCount) {
        StringBuilder secBuffer = new StringBuilder();
        secBuffer.append(pSecCount).append(" second");
        if (pSecCount != 1) {
            secBuffer.append('s');
        }
        return secBuffer;
    }

    /**
     * Emitted when any of days, hours or minutes is positive, so a zero minute count still shows
     * between larger units; negative counts are left out.
     */
    private static StringBuilder handleDaysHoursMinutes(long pDayCount, long pHourCount, long pMinCount) {
        StringBuilder minuteBuffer = new StringBuilder();
        if (pDayCount > 0 || pHourCount > 0 || pMinCount > 0) {
            minuteBuffer.append(pMinCount).append(" minute");
            if (pMinCount != 1) {
                minuteBuffer.append('s');
            }
            minuteBuffer.append(' ');
        }
        return minuteBuffer;
    }

    /**
     * Days appear only when positive; the trailing space separates them from the next unit.
     */
    private static StringBuilder handleDay(long pDayCount) {
        StringBuilder dayBuffer = new StringBuilder();
        if (pDayCount > 0) {
            dayBuffer.append(pDayCount).append(" day");
            if (pDayCount != 1) {
                dayBuffer.append('s');
            }
            dayBuffer.append(' ');
        }
        return dayBuffer;

    }

    /**
     * Same split as timeDifferenceAsString but keeps the leftover milliseconds: 61,500 ms gives "1
     * minute 1 second 500 millis" and 500 ms gives just "500 millis". Seconds show only when some
     * unit from seconds upward is positive, and since handleSeconds adds no trailing space, the
     * separator is appended here.
     */
    public static String timeDifferenceAsStringMilli(long pDiffInMili) {
        // converter
        long dayCount = pDiffInMili / DAY_IN_MILLIS;
        pDiffInMili -= dayCount * DAY_IN_MILLIS;
        long hourCount = pDiffInMili / HOUR_IN_MILLIS;
        pDiffInMili -= hourCount * HOUR_IN_MILLIS;
        long minCount = pDiffInMili / MINUTE_IN_MILLIS;
        pDiffInMili -= minCount * MINUTE_IN_MILLIS;
        long secCount = pDiffInMili / SECOND_IN_MILLIS;
        pDiffInMili -= secCount * SECOND_IN_MILLIS;
        long milliCount = pDiffInMili;

        StringBuilder buffer = new StringBuilder("");
        buffer.append(handleDay(dayCount));
        buffer.append(handleDaysHours(dayCount, hourCount));
        buffer.append(handleDaysHoursMinutes(dayCount, hourCount, minCount));
        if (dayCount > 0 || hourCount > 0 || minCount > 0 || secCount > 0) {
            buffer.append(handleSeconds(secCount)).append(' ');
        }
        buffer.append(handleMillis(milliCount));

        return buffer.toString();
    }


    /**
     * Always emitted as the final part; plural for every count but 1.
     */
    private static StringBuilder handleMillis(long pMilliCount) {
        StringBuilder milliBuffer = new StringBuilder();
        milliBuffer.append(pMilliCount).append(" milli");

        if (pMilliCount != 1) {
            milliBuffer.append('s');
        }
        return milliBuffer;
    }

    /**
     * Hours appear once days or hours are positive, so "0 hours" can follow a day count.
     */
    private static StringBuilder handleDaysHours(long pDayCount, long pHourCount) {
        StringBuilder hourBuffer = new StringBuilder();
        if (pDayCount > 0 || pHourCount > 0) {
            hourBuffer.append(pHourCount).append(" hour");
            if (pHourCount != 1) {
                hourBuffer.append('s');
            }
            hourBuffer.append(' ');
        }
        return hourBuffer;
    }

    /**
     * Raw elapsed time, without daylight-saving correction.
     */
    public static double hoursBetween(Date date1, Date date2) {
        return hoursBetween(date1, date2, false);
    }

    /**
     * Puts the earlier date in d1, so the result never goes negative whatever the argument order.
     * With correction on, the offset difference between the later and the earlier instant is
     * added: midnight to midnight across a spring-forward change is 23 elapsed hours, the later
     * offset is one hour larger, and the result becomes 24. Dividing as double keeps partial
     * hours, so 90 minutes gives 1.5.
     */
    public static double hoursBetween(Date date1, Date date2, boolean isCorrectingForDayLightChange) {
        Calendar d1 = Calendar.getInstance();
        Calendar d2 = Calendar.getInstance();

        if (date1.before(date2)) {
            d1.setTime(date1);
            d2.setTime(date2);
        } else {
            d1.setTime(date2);
            d2.setTime(date1);
        }

        long diffInMillis = d2.getTimeInMillis() - d1.getTimeInMillis();
        if (isCorrectingForDayLightChange) {
            diffInMillis += getTimeChangeOffset(d2, d1);
        }
        return diffInMillis / (double) (DateUtils.HOUR_IN_MILLIS);
    }

    /**
     * Whole calendar months from the earlier to the later date, ignoring time of day: the year and
     * month difference, minus one when the later day-of-month has not reached the earlier one. 31
     * January to 28 February gives 1 - 1 = 0, and 15 January to 15 March gives 2.
     */
    public static int monthsBetween(Date date1, Date date2) {
        Calendar d1 = Calendar.getInstance();
        Calendar d2 = Calendar.getInstance();

        if (date1.before(date2)) {
            d1.setTime(date1);
            d2.setTime(date2);
        } else {
            d1.setTime(date2);
            d2.setTime(date1);
        }
        return (d2.get(Calendar.YEAR) - d1.get(Calendar.YEAR)) * 12
                + (d2.get(Calendar.MONTH) - d1.get(Calendar.MONTH))
                + (d2.get(Calendar.DAY_OF_MONTH) >= d1.get(Calendar.DAY_OF_MONTH) ? 0 : -1);
    }

    /**
     * Signed, negative when date2 is earlier. ChronoUnit counts complete minutes only, so 10:00:59
     * to 10:01:58 gives 0; the long count is cast to int.
     */
    public static int minutesBetween(LocalDateTime date1, LocalDateTime date2) {
        return (int) ChronoUnit.MINUTES.between(date1, date2);
    }

    public static double minutesBetween(Date date1, Date date2) {
        return minutesBetween(date1, date2, false);
    }

    /**
     * Same ordering and daylight-saving correction as hoursBetween, divided by one minute, so a
     * 90-second span gives 1.5.
     */
    public static double minutesBetween(Date date1, Date date2, boolean isCorrectingForDayLightChange) {
        Calendar d1 = Calendar.getInstance();
        Calendar d2 = Calendar.getInstance();

        if (date1.before(date2)) {
            d1.setTime(date1);
            d2.setTime(date2);
        } else {
            d1.setTime(date2);
            d2.setTime(date1);
        }

        long diffInMillis = d2.getTimeInMillis() - d1.getTimeInMillis();
        if (isCorrectingForDayLightChange) {
            diffInMillis += getTimeChangeOffset(d2, d1);
        }
        return diffInMillis / (double) (DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Order-independent and uncorrected; fractional seconds come from the milliseconds, so 1,500
     * ms gives 1.5.
     */
    public static double secondsBetween(Date date1, Date date2) {
        Calendar d1 = Calendar.getInstance();
        Calendar d2 = Calendar.getInstance();

        if (date1.before(date2)) {
            d1.setTime(date1);
            d2.setTime(date2);
        } else {
            d1.setTime(date2);
            d2.setTime(date1);
        }

        long diffInMillis = d2.getTimeInMillis() - d1.getTimeInMillis();
        return diffInMillis / (double) (DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Absolute count of calendar days, so argument order does not matter; the long result is cast
     * to int.
     */
    public static int daysBetween(LocalDate date1, LocalDate date2) {
        return (int) Math.abs(ChronoUnit.DAYS.between(date1, date2));
    }

    /**
     * Drops the time of day first, so 23:59 and 00:01 on the next day are one day apart although
     * only two minutes elapse.
     */
    public static int daysBetween(LocalDateTime date1, LocalDateTime date2) {
        return daysBetween(date1.toLocalDate(), date2.toLocalDate());
    }

    /**
     * Converts both dates to local dates in the default zone before counting, so the time of day
     * is ignored here too.
     */
    @Deprecated
    public static int daysBetween(Date date1, Date date2) {
        return daysBetween(DateUtils.getLocalDateFromDate(date1), DateUtils.getLocalDateFromDate(date2));
    }


    /**
     * Inclusive day count: the same date on both sides gives 1 and consecutive dates give 2.
     */
    public static int howManyDays(LocalDate date1, LocalDate date2) {
        return daysBetween(date1, date2) + 1;
    }

    /**
     * Difference of the two calendars' total zone offsets, standard plus daylight saving, in
     * milliseconds at each calendar's own instant; summer time against winter time in a zone with
     * a one-hour shift gives 3,600,000.
     */
    public static long getTimeChangeOffset(Calendar pDate1, Calendar pDate2) {
        return pDate1.getTimeZone().getOffset(pDate1.getTimeInMillis())
                - pDate2.getTimeZone().getOffset(pDate2.getTimeInMillis());
    }

    /**
     * Reads only the default zone's daylight-saving flag for each date and returns a fixed hour:
     * +1 h when only pDate1 is in daylight time, -1 h when only pDate2 is, and 0 otherwise. Unlike
     * the Calendar overload it does not read the actual size of the offsets.
     */
    public static long getTimeChangeOffset(Date pDate1, Date pDate2) {
        Calendar calendar = GregorianCalendar.getInstance();
        boolean date1DaylightTime = calendar.getTimeZone().inDaylightTime(pDate1);
        boolean date2DaylightTime = calendar.getTimeZone().inDaylightTime(pDate2);
        if (date1DaylightTime == date2DaylightTime) {
            return 0;
        } else if (date1DaylightTime) {
            return DateUtils.HOUR_IN_MILLIS;
        } else {
            return -DateUtils.HOUR_IN_MILLIS;
        }
    }

    /**
     * Changes the given calendar in place to local midnight of its current date; null is ignored.
     */
    public static void withoutTime(Calendar pCal) {
        if (pCal == null) {
            return;
        }
        pCal.set(Calendar.HOUR_OF_DAY, 0);
        pCal.set(Calendar.MINUTE, 0);
        pCal.set(Calendar.SECOND, 0);
        pCal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Truncates to the start of the minute in the default zone and returns a new Date.
     */
    public static Date withoutSeconds(Date pDate) {
        if (pDate == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Works on a Calendar copy, so the caller's Date keeps its value.
     */
    public static Date withoutTime(Date pDate) {
        if (pDate == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        withoutTime(cal);
        return cal.getTime();
    }

    /**
     * Returns midnight of the same date; null passes through.
     */
    public static LocalDateTime withoutTime(LocalDateTime pDateTime) {
        if (pDateTime != null) {
            return pDateTime.withHour(0).withMinute(0).withSecond(0).withNano(0);
        }
        return pDateTime;
    }

    /**
     * Keeps only the time of day: cal0 starts at epoch zero, so the result carries the calendar
     * date on which epoch zero falls in the default zone, combined with pDate's hour, minute,
     * second and millisecond. containsDate compares against this result.
     */
    public static Date withoutDate(Date pDate) {
        if (pDate == null) {
            return null;
        }
        Calendar cal0 = Calendar.getInstance();
        cal0.setTimeInMillis(0);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(pDate);
        cal0.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
        cal0.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
        cal0.set(Calendar.SECOND, cal1.get(Calendar.SECOND));
        cal0.set(Calendar.MILLISECOND, cal1.get(Calendar.MILLISECOND));
        return cal0.getTime();
    }

    /**
     * Copies year and day of year into pCal and leaves its time fields alone; false means an
     * argument was null and nothing changed.
     */
    public static boolean setDate(Calendar pCal, Date pDate) {
        if (pCal == null || pDate == null) {
            return false;
        }
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(pDate);
        pCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
        pCal.set(Calendar.DAY_OF_YEAR, dateCal.get(Calendar.DAY_OF_YEAR));
        return true;
    }

    /**
     * Copies the four time fields from pTime into pCal and leaves its date untouched; false means
     * an argument was null and nothing changed.
     */
    public static boolean setTime(Calendar pCal, Date pTime) {
        if (pCal == null || pTime == null) {
            return false;
        }
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(pTime);
        pCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        pCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        pCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        pCal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));
        return true;
    }

    /**
     * Starts from the current moment and overlays first the time, then the date. A null pTime
     * keeps the current time of day and a null pDate keeps today's date, because the setters skip
     * null arguments.
     */
    public static Date buildDateTimeFromDateAndTime(Date pDate, Date pTime) {
        Calendar cal = Calendar.getInstance();
        setTime(cal, pTime);
        setDate(cal, pDate);

        return cal != null ? cal.getTime() : null;
    }

    /**
     * Any time other than midnight counts as a time; null also counts as containing one, since
     * isStartOfDay(null) is false.
     */
    public static boolean containsTime(Date pDate) {
        return !isStartOfDay(pDate);
    }

    /**
     * True when the date part differs from the epoch date that withoutDate substitutes, so a time
     * value built on that date gives false; null gives false.
     */
    public static boolean containsDate(Date pTime) {
        if (pTime == null) {
            return false;
        }
        Date newDate = withoutDate(pTime);
        return pTime.getTime() != newDate.getTime();
    }

    /**
     * Sets 23:59:59.999 of the same local date on a Calendar copy and returns a new Date.
     */
    public static Date toEndOfDay(Date pDate) {
        if (pDate == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        toEndOfDay(cal);
        return cal.getTime();
    }

    /**
     * The last instant of the day at nanosecond precision, 23:59:59.999999999, unlike the Date
     * variant's .999.
     */
    public static LocalDateTime toEndOfDay(LocalDateTime pDateTime) {
        if (pDateTime != null) {
            return pDateTime.withHour(23).withMinute(59).withSecond(59).withNano(999999999);
        }
        return pDateTime;
    }

    public static boolean isEndOfDay(Date pDate) {
        if (pDate == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        return isEndOfDay(cal, false);
    }

    /**
     * Checks hours, minutes and seconds through the legacy Date getters, which read the default
     * zone; milliseconds are ignored, so 00:00:00.500 still counts as start of day.
     */
    public static boolean isStartOfDay(Date pDate) {
        if (pDate == null) {
            return false;
        }
        return pDate.getSeconds() == 0 && pDate.getMinutes() == 0 && pDate.getHours() == 0;
    }

    /**
     * Accepts any millisecond within 23:59:59.
     */
    public static boolean isEndOfDayNoMillis(Date pDate) {
        if (pDate == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        return isEndOfDay(cal, true);
    }


    /**
     * Matches exactly the value toEndOfDay(Calendar) produces; with pIgnoreMillis the last full
     * second is enough.
     */
    public static boolean isEndOfDay(Calendar pCal, boolean pIgnoreMillis) {
        if (pCal == null) {
            return false;
        }
        return pCal.get(Calendar.HOUR_OF_DAY) == 23 && pCal.get(Calendar.MINUTE) == 59 && pCal.get(Calendar.SECOND) == 59 && (pIgnoreMillis || pCal.get(Calendar.MILLISECOND) == 999);
    }

    /**
     * Changes the calendar in place; the Date overload of toEndOfDay and toEndOfQuarter build on
     * this.
     */
    public static void toEndOfDay(Calendar pCal) {
        if (pCal == null) {
            return;
        }
        pCal.set(Calendar.HOUR_OF_DAY, 23);
        pCal.set(Calendar.MINUTE, 59);
        pCal.set(Calendar.SECOND, 59);
        pCal.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Treats zero hour, minute and second as no time set and moves the value to
     * 23:59:59.999999999. Nanoseconds are not checked, so 00:00:00.5 also moves; other values and
     * null come back unchanged.
     */
    public static LocalDateTime toEndOfDayWhenNoTimeSet(LocalDateTime pDateTime) {
        if (pDateTime != null && pDateTime.getHour() == 0 && pDateTime.getMinute() == 0 && pDateTime.getSecond() == 0) {
            pDateTime = toEndOfDay(pDateTime);
        }
        return pDateTime;
    }


    /**
     * Calendar months are 0-based, so integer division by 3 groups them: May (4) gives 4 / 3 + 1 =
     * 2. Null gives 0.
     */
    public static int getQuarter(Date pDate) {
        if (pDate == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        return (cal.get(Calendar.MONTH) / 3) + 1;
    }

    /**
     * Counts the quarters strictly between the two dates by numbering each as year * 4 + quarter.
     * Q1 and Q3 of one year give 3 - 1 - 1 = 1, adjacent quarters give 0, the same quarter gives
     * -1, and reversed order gives negative values. Null on either side gives 0.
     */
    public static int quartersBetween(Date pDate1, Date pDate2) {
        if (pDate1 == null || pDate2 == null) {
            return 0;
        }

        int quarters1 = getYear(pDate1) * 4 + getQuarter(pDate1);
        int quarters2 = getYear(pDate2) * 4 + getQuarter(pDate2);
        return quarters2 - quarters1 - 1;

    }

    /**
     * Sets the time to 23:59:59 but keeps the input's milliseconds, so 08:15:00.250 becomes
     * 23:59:59.250.
     */
    public static Date toEndOfDayNoMillis(Date pDate) {
        if (pDate == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();
    }

    /**
     * Compact 24-hour form without separators, in the default zone, with a new formatter per call
     * so no SimpleDateFormat instance is shared between callers.
     */
    public static String getMilitaryTime(Date pDate) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("HHmm");
        return outputFormat.format(pDate);
    }

    public static String getMilitaryDateTime(Date pDate) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMddHHmm");
        return outputFormat.format(pDate);
    }

    public static String getMilitaryDate(Date pDate) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd");
        return outputFormat.format(pDate);
    }

    /**
     * Inclusive on both ends; a null bound leaves that side open, but a null value is never
     * between.
     */
    public static boolean isBetween(Date pValue, Date pFrom, Date pTo) {
        return pValue != null
                && (pFrom == null || !pValue.before(pFrom))
                && (pTo == null || !pValue.after(pTo));
    }

    public static boolean isBetween(LocalDate pValue, LocalDate pFrom, LocalDate pTo) {
        return pValue != null
                && (pFrom == null || !pValue.isBefore(pFrom))
                && (pTo == null || !pValue.isAfter(pTo));
    }

    public static boolean isBetween(LocalDateTime pValue, LocalDateTime pFrom, LocalDateTime pTo) {
        return pValue != null
                && (pFrom == null || !pValue.isBefore(pFrom))
                && (pTo == null || !pValue.isAfter(pTo));
    }

    /**
     * Compares epoch milliseconds; two nulls are equal, one null is not.
     */
    public static boolean isEquals(Date pDate1, Date pDate2) {
        if (pDate1 == null || pDate2 == null) {
            return pDate1 == null && pDate2 == null;
        }
        return pDate1.getTime() == pDate2.getTime();
    }

    /**
     * Calendar reports Sunday as 1 through Saturday as 7, which getById maps onto the enum
     * constants.
     */
    public static DayOfWeek getDayOfWeek(final Date pDate) {
        if (pDate == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        return DayOfWeek.getById(cal.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Pattern lists for the deprecated parse helpers, filled once in the static block below; parse
     * stops at the first pattern that succeeds, so list order decides the result.
     */
    @Deprecated
    private static final List<String> DATE_TIME_PATTERNS = new ArrayList<>();

    @Deprecated
    private static final List<String> DATE_PATTERNS = new ArrayList<>();

    static {
        // SimpleDateFormat.parse(String) need not consume the whole input, so longer patterns come
        // before their prefixes; if the bare date pattern came first, a string with date and time
        // would match it and lose the time.
        DATE_TIME_PATTERNS.add(PATTERN_GERMAN_DATE_TIME_WITH_SECONDS);
        DATE_TIME_PATTERNS.add(PATTERN_GERMAN_DATE_TIME);
        DATE_TIME_PATTERNS.add(PATTERN_GERMAN_DATE);
        DATE_TIME_PATTERNS.add(PATTERN_SERVER_DATE_TIME_WITH_SECONDS);
        DATE_TIME_PATTERNS.add(PATTERN_SERVER_DATE_TIME);
        DATE_TIME_PATTERNS.add(PATTERN_SERVER_DATE);
        DATE_TIME_PATTERNS.add("yyyyMMdd HHmmss");
        DATE_TIME_PATTERNS.add("yyyyMMdd HHmm");
        DATE_TIME_PATTERNS.add("yyyyMMdd");

        // Day-first forms come before month-first ones, so "03/04/yyyy" reads as day 3, month 4.
        // With non-lenient parsing "04/13/yyyy" fails every earlier pattern, month 13 included,
        // and only MM/dd/yyyy accepts it.
        DATE_PATTERNS.add(PATTERN_GERMAN_DATE);
        DATE_PATTERNS.add("dd/MM/yyyy"); // DE/US-Date-Time Mischung
        DATE_PATTERNS.add("yyyy/MM/dd"); // Variante mit /
        DATE_PATTERNS.add(PATTERN_SERVER_DATE);
        DATE_PATTERNS.add("dd-MM-yyyy"); // DE/US-Date-Time Mischung
        DATE_PATTERNS.add("MM/dd/yyyy"); // US-Format (MM für Monat)
        DATE_PATTERNS.add("MM-dd-yyyy"); // US-Format (MM für Monat)

    }

    /**
     * Varargs wrapper over the list overload.
     */
    public static LocalDateTime parseLocalDateTime(String pTimeStamp, String... pPatterns) {
        return parseLocalDateTime(pTimeStamp, Arrays.asList(pPatterns));
    }

    /**
     * Tries every pattern as a full date-time first; when none yields a time, the same patterns
     * are tried date-only and the date is placed at midnight. With "dd.MM.yyyy HH:mm" and
     * "dd.MM.yyyy", input "01.02.yyyy" fails the first pattern, parses under the second but has no
     * time, so the second pass returns 1 February at 00:00.
     */
    public static LocalDateTime parseLocalDateTime(String pTimeStamp, List<String> pPatterns) {
        LocalDateTime dateTime = parseTimeStamp(pTimeStamp, LocalDateTime::from, pPatterns);
        if (dateTime == null) {
            LocalDate dateAsLocalDateTime = parseLocalDate(pTimeStamp, pPatterns);
            dateTime = dateAsLocalDateTime != null ? dateAsLocalDateTime.atTime(0, 0) : null;
        }
        return dateTime;
    }

    public static LocalDate parseLocalDate(String pTimeStamp, String... pPatterns) {
        return parseLocalDate(pTimeStamp, Arrays.asList(pPatterns));
    }

    public static LocalDate parseLocalDate(String pTimeStamp, List<String> pPatterns) {
        return parseTimeStamp(pTimeStamp, LocalDate::from, pPatterns);
    }

    public static LocalTime parseLocalTime(String pTimeStamp, String... pPatterns) {
        return parseLocalTime(pTimeStamp, Arrays.asList(pPatterns));
    }

    public static LocalTime parseLocalTime(String pTimeStamp, List<String> pPatterns) {
        return parseTimeStamp(pTimeStamp, LocalTime::from, pPatterns);
    }

    /**
     * Unlike SimpleDateFormat, DateTimeFormatter.parse must match the whole text, so a shorter
     * pattern cannot take a prefix. A bad pattern, unparsable text and a query the parsed fields
     * cannot satisfy are all swallowed and the next pattern is tried; blank input or a null or
     * empty list gives null.
     */
    private static <T> T parseTimeStamp(String pTimeStamp, TemporalQuery<T> pMapper, List<String> pPatterns) {
        if (StringUtils.isBlank(pTimeStamp) || pPatterns == null || pPatterns.isEmpty()) {
            return null;
        }

        for (String pattern : pPatterns) {
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
                return formatter.parse(pTimeStamp, pMapper);
            } catch (Exception e) { /* try next pattern */}
        }
        return null;
    }

    /**
     * Runs parse over the fixed DATE_PATTERNS list.
     */
    @Deprecated
    public static Date parseWithDatePatterns(final String pDateString) {
        return parse(pDateString, DATE_PATTERNS);
    }

    /**
     * Runs parse over the fixed DATE_TIME_PATTERNS list.
     */
    @Deprecated
    public static Date parseWithDateTimePatterns(final String pDateString) {
        return parse(pDateString, DATE_TIME_PATTERNS);
    }

    /**
     * Checks for blank input and a missing or empty pattern array before wrapping the array for
     * the list overload.
     */
    public static Date parse(final String pDateString, final String... pPattern) {
        if (StringUtils.isBlank(pDateString) || pPattern == null || pPattern.length == 0) {
            return null;
        }
        return parse(pDateString, Arrays.asList(pPattern));
    }

    /**
     * Non-lenient, so impossible dates such as 31.02. fail instead of rolling over. One formatter
     * is reused with applyPattern for each attempt; the first pattern that parses a prefix of the
     * string wins and unparsed trailing text is ignored. The method synchronizes on the class, so
     * concurrent calls run one at a time.
     */
    public static synchronized Date parse(final String pDateString, final List<String> pPattern) {
        if (StringUtils.isBlank(pDateString) || pPattern == null || pPattern.isEmpty()) {
            return null;
        }

        SimpleDateFormat parser = new SimpleDateFormat();
        parser.setLenient(false);

        for (String s : pPattern) {
            try {
                parser.applyPattern(s);
                return parser.parse(pDateString);
            } catch (Exception pE) { /* try next pattern */}
        }
        return null;
    }

    /**
     * Any failure, including an illegal pattern, gives null instead of an exception; formatting
     * uses the default locale and zone.
     */
    public static String toString(Date pDate, String pPattern) {
        try {
            if (pDate == null || pPattern == null) {
                return null;
            }
            SimpleDateFormat outputFormat = new SimpleDateFormat(pPattern);
            return outputFormat.format(pDate);
        } catch (Exception pE) {
            return null;
        }
    }

    /**
     * Uses the caller's DateFormat as given; null or a formatting error gives null.
     */
    public static String toString(Date pDate, DateFormat pFormat) {
        try {
            if (pDate == null || pFormat == null) {
                return null;
            }
            return pFormat.format(pDate);
        } catch (Exception pE) {
            return null;
        }
    }

    /**
     * For java.time values; a pattern asking for a field the value lacks, such as hours on a
     * LocalDate, fails and gives null.
     */
    public static String toString(TemporalAccessor pDate, String pPattern) {
        try {
            if (pDate == null || pPattern == null) {
                return null;
            }
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pPattern);
            return formatter.format(pDate);
        } catch (Exception pE) {
            return null;
        }
    }

    /**
     * Negative styles pick MEDIUM for the date and SHORT for the time, and a null locale picks the
     * default; style codes the JDK rejects make the method return null.
     */
    public static DateFormat getLocalDateTimeFormat(Locale pLocale, int pDateStyle, int pTimeStyle) {
        try {
            return SimpleDateFormat.getDateTimeInstance(pDateStyle >= 0 ? pDateStyle : DateFormat.MEDIUM,
                    pTimeStyle >= 0 ? pTimeStyle : DateFormat.SHORT,
                    pLocale != null ? pLocale : Locale.getDefault());
        } catch (Exception pE) {
            return null;
        }
    }

    /**
     * Minutes since local midnight: 13:45 gives 13 * 60 + 45 = 825. Seconds are dropped and null
     * gives 0.
     */
    public static int getMinutes(Date pDate) {
        if (pDate == null) {
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        return hours * 60 + minutes;
    }

    /**
     * Compares year, month and day in the default zone and ignores the time; two nulls match, one
     * null does not.
     */
    public static boolean sameDate(Date pStart, Date pEnd) {
        if (pStart == null && pEnd == null) {
            return true;
        }
        if (pStart == null || pEnd == null) {
            return false;
        }

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(pStart);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(pEnd);
        return calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public static boolean sameDate(LocalDate pStart, LocalDate pEnd) {
        if (pStart == null && pEnd == null) {
            return true;
        }
        if (pStart == null || pEnd == null) {
            return false;
        }

        return pStart.isEqual(pEnd);
    }

    public static boolean sameDate(LocalDateTime pStart, LocalDateTime pEnd) {
        if (pStart == null && pEnd == null) {
            return true;
        }
        if (pStart == null || pEnd == null) {
            return false;
        }
        return sameDate(pStart.toLocalDate(), pEnd.toLocalDate());
    }

    /**
     * Compares only the time of day down to milliseconds and ignores the date; two nulls match,
     * one null does not.
     */
    public static boolean sameTime(Date pStart, Date pEnd) {
        if (pStart == null && pEnd == null) {
            return true;
        }
        if (pStart == null || pEnd == null) {
            return false;
        }

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(pStart);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(pEnd);
        return calendar1.get(Calendar.MILLISECOND) == calendar2.get(Calendar.MILLISECOND) &&
                calendar1.get(Calendar.SECOND) == calendar2.get(Calendar.SECOND) &&
                calendar1.get(Calendar.MINUTE) == calendar2.get(Calendar.MINUTE) &&
                calendar1.get(Calendar.HOUR_OF_DAY) == calendar2.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns a new ascending array and leaves the argument's order untouched. One null element
     * makes the result null, and a null or empty argument is returned as it is.
     */
    public static Date[] sort(Date... pDates) {
        if (pDates != null && pDates.length > 0) {
            List<Date> dates = new ArrayList<>();
            for (Date date : pDates) {
                if (date == null) {
                    return null;
                }
                dates.add(date);
            }
            Collections.sort(dates);
            return dates.toArray(new Date[dates.size()]);

        }

        return pDates;
    }

    /**
     * Skips nulls; the comparison is strict, so among equal earliest values the first one seen is
     * kept. No non-null value gives null.
     */
    @Deprecated
    public static Date getMin(Date... pDates) {
        Date result = null;
        if (pDates != null) {
            for (Date date : pDates) {
                if (date != null) {
                    if (result == null || date.before(result)) {
                        result = date;
                    }
                }
            }
        }
        return result;
    }

    /**
     * LocalDate version with the same null skipping and tie rule.
     */
    public static LocalDate getMin(LocalDate... pDates) {
        LocalDate result = null;
        if (pDates != null) {
            for (LocalDate date : pDates) {
                if (date != null) {
                    if (result == null || date.isBefore(result)) {
                        result = date;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same scan as getMin(Date...): earliest non-null date, first one on ties, null when none.
     */
    public static Date getMinDate(Date... pDates) {
        Date result = null;
        if (pDates == null) {
            return result;
        }
        for (Date date : pDates) {
            if (date != null) {
                if (result == null || date.before(result)) {
                    result = date;
                }
            }
        }
        return result;
    }

    /**
     * Latest non-null date, keeping the first one on ties; null when none.
     */
    public static Date getMax(Date... pDates) {
        Date result = null;
        if (pDates == null) {
            return result;
        }
        for (Date date : pDates) {
            if (date != null) {
                if (result == null || date.after(result)) {
                    result = date;
                }
            }
        }
        return result;
    }

    /**
     * Nulls are filtered before min, so an array holding only nulls gives null instead of failing.
     */
    public static LocalDateTime getMinLocalDateTime(LocalDateTime... pDateTimes) {
        if (pDateTimes == null) {
            return null;
        }
        return Arrays.stream(pDateTimes).filter(Objects::nonNull).min(LocalDateTime::compareTo).orElse(null);
    }

    public static LocalDateTime getMaxLocalDateTime(LocalDateTime... pDateTimes) {
        if (pDateTimes == null) {
            return null;
        }
        return Arrays.stream(pDateTimes).filter(Objects::nonNull).max(LocalDateTime::compareTo).orElse(null);
    }

    /**
     * Float variant of getTimeString(double) with the same rules.
     */
    @Deprecated
    public static String getTimeString(float pMinutes) {
        if (pMinutes < 0) {
            return "00:00";
        }
        StringBuilder result = new StringBuilder(String.format("%02d:%02d", (int) pMinutes / MINUTES_PER_HOUR, (int) pMinutes % MINUTES_PER_HOUR));
        if (pMinutes % 1 > 0) { // herunterbrechen mit Sek.
            result.append(String.format(":%02d", Math.round((pMinutes * SECONDS_PER_MINUTE) % SECONDS_PER_MINUTE)));
        }
        return result.toString();
    }

    /**
     * Formats a minute count as HH:mm and adds :ss only for a fractional minute. For 90.5: 90 / 60
     * = 1 hour, 90 % 60 = 30 minutes and (90.5 * 60) % 60 = 30 seconds, giving "01:30:30". Hours
     * do not wrap at 24, so 1500 gives "25:00", and negative input gives "00:00".
     */
    public static String getTimeString(double pMinutes) {
        if (pMinutes < 0) {
            return "00:00";
        }
        StringBuilder result = new StringBuilder(String.format("%02d:%02d", (int) pMinutes / MINUTES_PER_HOUR, (int) pMinutes % MINUTES_PER_HOUR));
        if (pMinutes % 1 > 0) { // herunterbrechen mit Sek.
            result.append(String.format(":%02d", Math.round((pMinutes * SECONDS_PER_MINUTE) % SECONDS_PER_MINUTE)));
        }
        return result.toString();
    }

    /* Minuten */
    public static double getMinutes(String pDate) {
        // Reads a duration in minutes: a plain number is returned as it is, otherwise the text is
        // split on ':' as h:m or h:m:s. The weight 60^(min(parts, 2) - i) / 60 gives 60 for the
        // first part, 1 for the second and 1/60 for the third, so "1:30" is 90 and "1:30:30" is
        // 90.5. A part that is not an integer, or four or more parts, gives -1.
        if (TextUtils.isEmpty(pDate)) {
            return -1;
        }
        try {
            return Double.parseDouble(pDate);
        } catch (NumberFormatException e) {
            // not a plain number, try h:m:s notation
        }
        // The limit -1 keeps trailing empty strings, so "1:30:" counts as three parts; parts that
        // TextUtils.isEmpty reports add nothing.
        String[] minuten = pDate.split(":", -1);
        try {
            if (minuten.length >= 4) {
                return -1;
            } else {
                double result = 0;
                for (int i = 0; i < minuten.length; i++) {
                    if (!TextUtils.isEmpty(minuten[i])) {
                        result += Integer.valueOf(minuten[i]) * (Math.pow(60, (minuten.length > 2 ? 2 : minuten.length) - i) / 60);
                        // Fractions if any but only for seconds
                        if (i == 3) {
                            result += Double.valueOf(minuten[i]) / 60;
                        }
                    }
                }
                return result;
            }
        } catch (NumberFormatException ee) {
            return -1;
        }
    }

    /**
     * Calendar.add carries overflow into larger fields, so adding 90 seconds to 10:59:00 gives
     * 11:00:30; negative counts subtract and null gives null.
     */
    public static Date incSeconds(Date pDate, int pNumOfSeconds) {
        if (pDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        calendar.add(Calendar.SECOND, pNumOfSeconds);
        return calendar.getTime();
    }

    public static Date incMinutes(Date pDate, int pNumOfMinutes) {
        if (pDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        calendar.add(Calendar.MINUTE, pNumOfMinutes);
        return calendar.getTime();
    }

    /**
     * For add, Calendar.HOUR moves by the same number of hours as HOUR_OF_DAY.
     */
    public static Date incHours(Date pDate, int pNumOfHours) {
        if (pDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        calendar.add(Calendar.HOUR, pNumOfHours);
        return calendar.getTime();
    }

    /**
     * Adds whole calendar days through DAY_OF_YEAR, rolling into the next month or year as needed.
     */
    public static Date incDays(Date pDate, int pNumOfDays) {
        if (pDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        calendar.add(Calendar.DAY_OF_YEAR, pNumOfDays);
        return calendar.getTime();
    }

    /**
     * Unlike getQuarter there is no null guard; quartersBetween checks both arguments before
     * calling this.
     */
    public static int getYear(Date pDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns 1 to 12, converting from Calendar's 0-based month.
     */
    public static int getMonth(Date pDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * A null bound becomes Long.MIN_VALUE or Long.MAX_VALUE, which leaves that side open. The
     * comparisons are strict, so ranges that only touch, one ending exactly where the other
     * starts, do not overlap.
     */
    public static boolean overlaps(Date pStart1, Date pEnd1, Date pStart2, Date pEnd2) {
        long start1 = pStart1 != null ? pStart1.getTime() : Long.MIN_VALUE;
        long end1 = pEnd1 != null ? pEnd1.getTime() : Long.MAX_VALUE;
        long start2 = pStart2 != null ? pStart2.getTime() : Long.MIN_VALUE;
        long end2 = pEnd2 != null ? pEnd2.getTime() : Long.MAX_VALUE;
        return end1 > start2 && start1 < end2;
    }

    /**
     * Ueberdeckung von 2 Datumsbereichen, Ermittlung des Anteils von B, in dem A liegt
     *
     * @return null bei fehlenden oder ungueltigen Bereichen; 0, wenn keine Ueberdeckung; sonst Anteil von B in dem A liegt, 1 wenn B innerhalb A liegt
     */
    public static Double getOverlapsFactor(Date pStartA, Date pEndA, Date pStartB, Date pEndB) {
        // Both ranges must be complete and ordered. Touching ranges pass the no-overlap test and
        // end with a zero-length overlap, giving 0. With A from 10:00 to 12:00 and B from 11:00 to
        // 13:00, the overlap is 11:00 to 12:00, one of B's two hours, so 0.5.
        if (pStartA == null || pEndA == null || pStartB == null || pEndB == null ||
                pStartA.after(pEndA) || pStartB.after(pEndB)) {
            return null;
        }

        if (pStartB.after(pEndA) || pEndB.before(pStartA)) {
            return 0d;
        }

        // Überlappungszeitraum ermitteln
        long lengthB = pEndB.getTime() - pStartB.getTime();
        Date s = pStartB.before(pStartA) ? pStartA : pStartB;
        Date e = pEndB.after(pEndA) ? pEndA : pEndB;
        long overlapsLength = e.getTime() - s.getTime();

        Double factor = null;
        // Checked before the division, so a zero-length B lying within A gives 1 instead of
        // dividing by zero.
        if (lengthB == overlapsLength) {
            factor = 1.0d;
        } else if (lengthB > 0) {
            factor = (double) (overlapsLength) / lengthB;
        }
        return factor;
    }

    /**
     * Truncates down to a multiple of pValueInMillis counted from the epoch instead of rounding to
     * the nearest: 125,700 ms with a 60,000 ms step gives 120,000. Null means now, an already
     * aligned date is returned as the same instance, and a zero step throws ArithmeticException.
     */
    public static Date roundDate(Date pDate, long pValueInMillis) {
        if (pDate == null) {
            return new Date((System.currentTimeMillis() / pValueInMillis) * pValueInMillis);
        }
        if (pDate.getTime() % pValueInMillis == 0) {
            return pDate;
        }
        return new Date((pDate.getTime() / pValueInMillis) * pValueInMillis);
    }

    public static Date roundToSeconds(Date pDate) {
        return roundDate(pDate, SECOND_IN_MILLIS);
    }

    public static Date roundToMinutes(Date pDate) {
        return roundDate(pDate, MINUTE_IN_MILLIS);
    }

    /**
     * Epoch milliseconds of local midnight on 1 January of the given year.
     */
    public static long getStartOfYearInMs(int year) {
        return getStartOfYear(year).getTime();
    }

    /**
     * The GregorianCalendar constructor takes a 0-based month and uses the default zone, so this
     * is 1 January at 00:00:00.000 local time.
     */
    public static Date getStartOfYear(int year) {
        GregorianCalendar date = new GregorianCalendar(year, 0, 1);
        return date.getTime();
    }

    /**
     * Reformats a date string from one pattern to another with lenient parsing; input that does
     * not parse gives an empty string rather than null.
     */
    public static String getDateFormat(String pDate, String pFromFormat, String pToFormat) {
        Date date;
        try {
            date = new SimpleDateFormat(pFromFormat).parse(pDate);
        } catch (ParseException e) {
            date = null;
        }
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pToFormat).format(date);
    }

    /**
     * The conversions below all go through ZoneId.systemDefault(), so a Date and its local value
     * agree on wall-clock time only in the JVM's default zone; this one maps a local date to that
     * zone's start of day.
     */
    public static Date getDateFromLocalDate(LocalDate pLocalDate) {
        if (pLocalDate == null) {
            return null;
        }
        return Date.from(pLocalDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDateTime getLocalDateTimeFromDate(Date pDate) {
        if (pDate == null) {
            return null;
        }
        return LocalDateTime.ofInstant(pDate.toInstant(), ZoneId.systemDefault());
    }

    /**
     * Interprets the epoch milliseconds as wall-clock time in the default zone.
     */
    public static LocalDateTime getLocaleDateTimeFromLong(long pDateTime) {
        return Instant.ofEpochMilli(pDateTime).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public static LocalDate getLocaleDateFromLong(long pDate) {
        return Instant.ofEpochMilli(pDate).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDate getLocalDateFromDate(Date pDate) {
        if (pDate == null) {
            return null;
        }
        // By Instant
        return pDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Keeps the time of day down to the millisecond, read in the default zone.
     */
    public static LocalTime getLocalTimeFromDate(Date pTime) {
        return pTime.toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
    }

    /**
     * A local time inside a daylight-saving gap is shifted forward by atZone, and one inside an
     * overlap takes the earlier offset.
     */
    public static Date getDateFromLocalDateTime(LocalDateTime pLocalDateTime) {
        if (pLocalDateTime == null) {
            return null;
        }
        return Date.from(pLocalDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Finds the first day with a daylight-saving switch: from local midnight of pStart's date in
     * its own zone, it measures each day in elapsed hours and returns the date whose length is not
     * 24, which is 23 on a spring-forward day and 25 on a fall-back day. Days 0 through
     * pMaxNumberOfDays are checked, pMaxNumberOfDays + 1 dates in all, and null means none
     * qualified.
     */
    public static LocalDate getDateWithTimeChangeover(ZonedDateTime pStart, long pMaxNumberOfDays) {
        ZonedDateTime localStart = ZonedDateTime.of(LocalDateTime.of(pStart.toLocalDate(), LocalTime.of(0, 0)), pStart.getZone());
        for (long i = 0; i <= pMaxNumberOfDays; i++) {
            ZonedDateTime day = localStart.plusDays(i);

            long hours = day.until(day.plusDays(1), ChronoUnit.HOURS);
            if (hours != HOURS_PER_DAY) {
                return day.toLocalDate();
            }
        }
        return null;
    }

    /**
     * Localized short time format; a null value gives an empty string and a null locale falls back
     * to Germany.
     */
    public static String toTimeString(LocalDateTime pDateTime, Locale pLocale) {
        if (pDateTime == null) {
            return "";
        }
        if (pLocale == null) {
            pLocale = Locale.GERMANY;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(pLocale);
        return formatter.format(pDateTime);
    }

    /**
     * Joins a MEDIUM localized date and a SHORT localized time with one space instead of using a
     * combined localized pattern.
     */
    public static String toDateTimeString(LocalDateTime pDateTime, Locale pLocale) {
        if (pDateTime == null) {
            return "";
        }
        if (pLocale == null) {
            pLocale = Locale.GERMANY;
        }
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(pLocale);
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(pLocale);
        return dateFormatter.format(pDateTime) + " " + timeFormatter.format(pDateTime);
    }

    public static String toDateString(LocalDate pDate, Locale pLocale) {
        if (pDate == null) {
            return "";
        }
        if (pLocale == null) {
            pLocale = Locale.GERMANY;
        }
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(pLocale);
        return dateFormatter.format(pDate);
    }

    /**
     * Null and anything before the threshold set in the static block count as invalid.
     */
    public static boolean isInvalid(Date pDate) {
        return pDate == null || pDate.before(invalidDate);
    }

    public static boolean isInvalid(LocalDate pDate) {
        return pDate == null || pDate.isBefore(invalidLocalDate);
    }

    public static boolean isInvalid(LocalDateTime pDateTime) {
        return pDateTime == null || pDateTime.isBefore(invalidLocalDateTime);
    }

    /**
     * Calls the consumer on the start date and then on every seventh day while not past the end,
     * so a start on the 1st and an end on the 15th visit the 1st, 8th and 15th. A null bound means
     * today, and a start after the end makes no call.
     */
    public static void doForEachWeek(LocalDate pStartDate, LocalDate pEndDate, Consumer<LocalDate> pConsumer) {
        pStartDate = pStartDate == null ? LocalDate.now() : pStartDate;
        pEndDate = pEndDate == null ? LocalDate.now() : pEndDate;

        LocalDate current = pStartDate;
        while (!current.isAfter(pEndDate)) {
            pConsumer.accept(current);
            current = current.plusDays(DAYS_PER_WEEK);
        }
    }
}
