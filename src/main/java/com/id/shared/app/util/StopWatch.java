package com.id.shared.app.util;

/**
 * Wall-clock milliseconds, so the result moves if the system clock is changed. Call start() and
 * then stop() before reading.
 */
public class StopWatch {
    
    long startTime;
    
    long endTime;
    
    public void start() {
        startTime = System.currentTimeMillis();
    }
    
    public void stop() {
        endTime = System.currentTimeMillis();
    }
    
    public long getTimeMillis() {
        return endTime - startTime;
    }
    
    public String getTime() {
        // Without a stop after start, the difference is negative and getTime() returns "".
        long msec = getTimeMillis();
        if (msec == 0) {
            return "0sec";
        }
        String retval = "";
        // The test is strict, so exactly 24 hours prints "24hour(s)". Example: 90061500 ms gives
        // "1day(s) 1hour(s) 1min 1.5sec".
        if (msec > 24 * 60 * 60 * 1000) {
            long divi = msec / (24 * 60 * 60 * 1000);
            retval += divi + "day(s) ";
            msec %= 24 * 60 * 60 * 1000;
        }
        if (msec >= 60 * 60 * 1000) {
            long divi = msec / (60 * 60 * 1000);
            retval += divi + "hour(s) ";
            msec %= 60 * 60 * 1000;
        }
        if (msec >= 60 * 1000) {
            long divi = msec / (60 * 1000);
            retval += divi + "min ";
            msec %= 60 * 1000;
        }
        if (msec < 60 * 1000 && msec > 0) {
            retval += (double) msec / 1000 + "sec";
        }
        // Removes the ".0" from whole seconds: "2.0sec" becomes "2.sec" and then "2sec". Exact
        // minutes print no seconds at all, e.g. "1min".
        while (retval.contains("0sec")) {
            retval = retval.replace("0sec", "sec");
        }
        while (retval.contains(".sec")) {
            retval = retval.replace(".sec", "sec");
        }
        return retval.trim();
    }
    
}
