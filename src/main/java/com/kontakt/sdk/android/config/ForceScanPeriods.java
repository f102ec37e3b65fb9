/*
 * Immutable pair of force-scan durations in milliseconds, one active and one passive. DEFAULT (700
 * ms, 300 ms) doubles as the minimum that ConfigValidator.validateForceScan enforces, and NONE
 * holds zeros.
 */
package com.kontakt.sdk.android.config;

import java.util.concurrent.TimeUnit;

public class ForceScanPeriods {

    public static final ForceScanPeriods NONE;

    public static final ForceScanPeriods DEFAULT;

    private final long activePeriod;

    private final long passivePeriod;

    static {
        NONE = new ForceScanPeriods(0L, 0L);
        DEFAULT = new ForceScanPeriods(TimeUnit.MILLISECONDS.toMillis(700L), TimeUnit.MILLISECONDS.toMillis(300L));
    }

    public ForceScanPeriods(long activePeriod, long passivePeriod) {
        this.activePeriod = activePeriod;
        this.passivePeriod = passivePeriod;
    }

    public long getActivePeriod() {
        return activePeriod;
    }

    public long getPassivePeriod() {
        return passivePeriod;
    }
}
