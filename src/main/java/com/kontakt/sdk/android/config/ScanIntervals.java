package com.kontakt.sdk.android.config;

import java.util.concurrent.TimeUnit;

/**
 * Intervals between scans
 */
public class ScanIntervals {
    public static final ScanIntervals DEFAULT;
    /**
     * The period in milliseconds that a scan is performed for
     */
    private final long scanPeriod;

    /**
     * The period in milliseconds between two consecutive scans
     */
    private final long pausePeriod;

    static {
        DEFAULT = new ScanIntervals(TimeUnit.SECONDS.toMillis(5L), TimeUnit.SECONDS.toMillis(5L));
    }

    public ScanIntervals(long scanPeriod, long pausePeriod) {
        this.scanPeriod = scanPeriod;
        this.pausePeriod = pausePeriod;
    }

    public long getScanPeriod() {
        return scanPeriod;
    }

    public long getPausePeriod() {
        return pausePeriod;
    }
}
