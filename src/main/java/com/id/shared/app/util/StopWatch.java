/*
 * Measures wall-clock milliseconds between start and stop, and formats the span as days, hours,
 * minutes and seconds.
 */
package com.id.shared.app.util;

public class StopWatch {
    
    long startTime;
    
    long endTime;
    
    public void start() {
        startTime = System.currentTimeMillis();
    }
    
    public void stop() {
        endTime = System.currentTimeMillis();
    }
    
    /**
     * Both fields default to 0. Before either call this gives 0, which getTime shows as "0sec";
     * after start but before stop it is negative, which getTime turns into an empty string.
     */
    public long getTimeMillis() {
        return endTime - startTime;
    }
    
    public String getTime() {
        long msec = getTimeMillis();
        if (msec == 0) {
            return "0sec";
        }
        String retval = "";
        // Days use > while the other units use >=, so a span exactly equal to DAY_IN_MILLIS is
        // shown in hours.
        if (msec > DateUtils.DAY_IN_MILLIS) {
            long divi = msec / DateUtils.DAY_IN_MILLIS;
            retval += divi + "day(s) ";
            msec %= DateUtils.DAY_IN_MILLIS;
        }
        if (msec >= DateUtils.HOUR_IN_MILLIS) {
            long divi = msec / DateUtils.HOUR_IN_MILLIS;
            retval += divi + "hour(s) ";
            msec %= DateUtils.HOUR_IN_MILLIS;
        }
        if (msec >= DateUtils.MINUTE_IN_MILLIS) {
            long divi = msec / DateUtils.MINUTE_IN_MILLIS;
            retval += divi + "min ";
            msec %= DateUtils.MINUTE_IN_MILLIS;
        }
        if (msec < DateUtils.MINUTE_IN_MILLIS && msec > 0) {
            retval += (double) msec / DateUtils.SECOND_IN_MILLIS + "sec";
        }
        // Tidies whole seconds: "5.0sec" becomes "5.sec" here and "5sec" in the next loop. A
        // remainder of exactly zero adds no seconds part at all.
        while (retval.contains("0sec")) {
            retval = retval.replace("0sec", "sec");
        }
        while (retval.contains(".sec")) {
            retval = retval.replace(".sec", "sec");
        }
        return retval.trim();
    }
    
}
