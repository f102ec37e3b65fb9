package com.kontakt.sdk.android.util;

import com.kontakt.sdk.android.manager.BeaconService;

/**
 * Picks the scanning service BeaconManager binds to.
 */
public final class ServiceResolver {

    private ServiceResolver() {
    }

    /**
     * BeaconService serves every API level: it scans through BluetoothLeScanner from API 21 and
     * through BluetoothAdapter.startLeScan below that.
     */
    public static Class<?> getServiceClass(int sdkInt) {
        return BeaconService.class;
    }
}
