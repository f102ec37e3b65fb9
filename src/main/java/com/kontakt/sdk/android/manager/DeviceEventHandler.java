package com.kontakt.sdk.android.manager;

import com.kontakt.sdk.android.device.BeaconDevice;

/**
 * Told about every beacon the scan callbacks accept: once when it first shows up in a region, and
 * on every sighting after that.
 */
public interface DeviceEventHandler {

    void onDeviceDiscovered(BeaconDevice device);

    void onDeviceUpdated(BeaconDevice device);
}
