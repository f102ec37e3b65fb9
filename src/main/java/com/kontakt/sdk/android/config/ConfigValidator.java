/*
 * Static checks for scan configuration values. A mode is coerced into the range 0–2, inactivity
 * and force-scan periods are checked against their DEFAULT instances as lower bounds, and the
 * filter collection is capped at POSSIBLE_FILTER_COUNT. A failed check throws through
 * Preconditions or IllegalArgumentException, and nothing is stored.
 */
package com.kontakt.sdk.android.config;

import com.kontakt.sdk.core.util.Preconditions;
import com.kontakt.sdk.android.scan.Beacon;
import com.kontakt.sdk.android.scan.BeaconPredicate;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public final class ConfigValidator {

    public static final int POSSIBLE_FILTER_COUNT = 10;

    /**
     * Sanitizes the mode value
     *
     * @param mode Mode value to be tested
     * @return <code>mode</code> - returned if it contains proper value; default mode otherwise
     */
    public static int sanitizeMode(int mode) {
        // Any value other than 0, 1 or 2 falls back to 0. For example, 5 or -1 yields 0, while 2
        // is returned as is.
        if (mode != 1 &&
                mode != 0 &&
                mode != 2) {
            return 0;
        }
        return mode;
    }

    public static void validateInactivity(InactivityConfig value) {
        // The shared constants are accepted by identity, not by value, so a separately built
        // config holding NONE's values of -1 would still fail the timeout check below.
        if (value == InactivityConfig.DEFAULT || value == InactivityConfig.NONE) {
            return;
        }

        final long defaultTimeout = InactivityConfig.DEFAULT.getInactivityTimeout();
        final long newTimeout = value.getInactivityTimeout();

        // DEFAULT's timeout is 6000 ms, so 5000 ms fails here. The message shows 6 seconds because
        // toSeconds truncates.
        Preconditions.checkState(newTimeout >= defaultTimeout,
                String.format("The inactivity timeout must be no shorter than %d seconds",
                        TimeUnit.MILLISECONDS.toSeconds(defaultTimeout)));

        final long defaultCheckPeriod = InactivityConfig.DEFAULT.getCheckPeriod();
        final long newCheckPeriod = value.getCheckPeriod();

        // DEFAULT's check period is 9000 ms, so any shorter period is rejected here.
        Preconditions.checkState(newCheckPeriod >= defaultCheckPeriod,
                String.format("The check period must be no shorter than %d seconds",
                        TimeUnit.MILLISECONDS.toSeconds(defaultCheckPeriod)));
    }

    public static void validateForceScan(ForceScanPeriods forceScanPeriods) {
        final ForceScanPeriods minimumPeriods = ForceScanPeriods.DEFAULT;
        final long minimumScanPeriod = minimumPeriods.getActivePeriod();
        // The active period must reach DEFAULT's 700 ms and the passive period its 300 ms, so
        // ForceScanPeriods.NONE (0, 0) is rejected here.
        if (forceScanPeriods.getActivePeriod() < minimumScanPeriod) {
            throw new IllegalArgumentException(String.format("The Force Scan Active period must not be shorter " +
                    "than %d milliseconds", minimumScanPeriod));
        }

        final long minimumPausePeriod = minimumPeriods.getPassivePeriod();
        if (forceScanPeriods.getPassivePeriod() < minimumPausePeriod) {
            throw new IllegalArgumentException(String.format("The Force Scan Passive period must not " +
                    "be shorter than %d", minimumPausePeriod));
        }
    }

    /**
     * Validates filter count.
     *
     * @param filters Filters to be tested.
     */
    public static void validateFilterCount(Collection<BeaconPredicate<Beacon>> filters) {
        // Exactly 10 filters pass; an eleventh makes the argument check fail.
        Preconditions.checkArgument(filters.size() <= POSSIBLE_FILTER_COUNT, "Too many filters specified. The limit is 10");
    }
}
