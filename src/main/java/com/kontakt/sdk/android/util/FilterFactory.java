package com.kontakt.sdk.android.util;

import com.kontakt.sdk.android.scan.Beacon;
import com.kontakt.sdk.android.scan.BeaconPredicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the software filters the parser checks each beacon against.
 */
public final class FilterFactory {

    private FilterFactory() {
    }

    /**
     * A copy of the configured predicates, all of which a beacon must pass. They are checked in
     * software on every API level: the OS scan filters made from them on API 21 and later let a
     * result through when any one filter matches, so they only narrow the scan.
     */
    public static List<BeaconPredicate<Beacon>> createFilters(List<BeaconPredicate<Beacon>> predicates) {
        return new ArrayList<BeaconPredicate<Beacon>>(predicates);
    }
}
