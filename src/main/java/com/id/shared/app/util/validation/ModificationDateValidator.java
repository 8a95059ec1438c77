/*
 * Tracks whether a modification time supplied by the subclass through computeLastModified has
 * advanced. It polls at most once per check interval and caches the verdict between polls. A
 * subclass should call init so that the first comparison uses a real baseline instead of -1.
 */
package com.id.shared.app.util.validation;

import java.util.Date;

public abstract class ModificationDateValidator {

    private static long DEFAULT_CHECK_INTERVAL = 10000;  // 10 sec

    private final long checkInterval;
    private long lastModified = -1;
    private long nextCheckDue = -1;
    private boolean outdated = false;

    public ModificationDateValidator() {
        this(DEFAULT_CHECK_INTERVAL);
    }

    public ModificationDateValidator(long checkInterval) {
        // A negative interval falls back to the 10 second default.
        this.checkInterval = checkInterval < 0 ? DEFAULT_CHECK_INTERVAL : checkInterval;
    }

    protected final void init() {
        lastModified = this.computeLastModified();
    }

    protected abstract long computeLastModified();

    public boolean isOutdated() {
        long now = System.currentTimeMillis();
        // Before the due time, the last verdict is returned without polling.
        if (now > nextCheckDue) {
            synchronized (this) {
                long latestModified;
                latestModified = computeLastModified();
                // A negative result also counts as a change, and lastModified then takes the
                // current time; for example, -1 at now=5000 stores 5000.
                outdated = latestModified > lastModified || latestModified < 0;
                if (outdated) {
                    lastModified = latestModified < 0 ? now : latestModified;
                } else {
                    // Only a poll that finds no change postpones the next check. After a detected
                    // change the next call polls again, so true is reported once per change.
                    nextCheckDue = now + checkInterval;
                }
                return outdated;
            }
        }
        return outdated;
    }

    public long lastModified() {
        this.isOutdated();      // makes sure that lastModified() return is time of last modification detection and not object creation !
        return lastModified;
    }

    public Date lastModifiedDate() {
        return new Date(lastModified());
    }
}
