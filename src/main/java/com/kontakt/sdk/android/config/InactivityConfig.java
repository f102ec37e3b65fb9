package com.kontakt.sdk.android.config;

import java.util.concurrent.TimeUnit;

/**
 * A configuration object containing timeout values that will be used when detecting devices that are no longer in range
 */
public final class InactivityConfig {

    /**
     * A configuration disabling the detection
     */
    public static final InactivityConfig NONE;

    /**
     * A default configuration which assumes each device must have sent an advertising packet within 6 seconds
     */
    public static final InactivityConfig DEFAULT;

    /**
     * Interval between two consecutive inactivity checks in milliseconds
     */
    private final long checkPeriod;

    /**
     * Amount of time in milliseconds which - if exceeded - will result in promoting a device to out of range state
     */
    private final long inactivityTimeout;

    static {
        NONE = new InactivityConfig(-1L, -1L);
        DEFAULT = new InactivityConfig(TimeUnit.SECONDS.toMillis(6L), TimeUnit.SECONDS.toMillis(9L));
    }

    /**
     * @param inactivityTimeout Amount of time, in milliseconds, which - when exceeded - will result in communicating
     *                          that the device is no longer in range.
     * @param checkPeriod       Interval between two inactivity checks in milliseconds
     */
    public InactivityConfig(long inactivityTimeout, long checkPeriod) {
        this.inactivityTimeout = inactivityTimeout;
        this.checkPeriod = checkPeriod;
    }

    /**
     * @return Inactivity timeout in milliseconds
     */
    public long getInactivityTimeout() {
        return inactivityTimeout;
    }

    /**
     * Returns checking period
     * <p>
     * Returns -1 if checking has been disabled
     * </p>
     *
     * @return Returns checking period
     */
    public long getCheckPeriod() {
        return checkPeriod;
    }
}
