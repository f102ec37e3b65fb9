package com.kontakt.sdk.android.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;

import com.kontakt.sdk.core.util.Preconditions;

@TargetApi(21)
public final class ScanCallbackWrappers {

    /**
     * Creates a wrapper adapting {@link BaseBeaconScanner} method calls to {@link LeScanCallbackAdapter}
     * instance.
     *
     * @param callback Callback to be wrapped
     * @return A wrapper instance
     */
    public static LeScanCallbackAdapter<BaseBeaconScanner> toRangeCallback(BluetoothAdapter.LeScanCallback callback) {
        Preconditions.checkArgument(callback instanceof BaseBeaconScanner, "Scan callback must extend RangeCallback");
        return new LeScanCallbackAdapter<BaseBeaconScanner>((BaseBeaconScanner) callback) {};
    }

    /**
     * Creates a wrapper adapting {@link MonitorCallback} method calls to {@link ScanMonitorCallback}
     * instance.
     *
     * @param callback Callback to be wrapped
     * @return A wrapper instance
     */
    public static ScanMonitorCallback toMonitorCallback(BluetoothAdapter.LeScanCallback callback) {
        Preconditions.checkArgument(callback instanceof MonitorCallback, "Scan callback must extend MonitorCallback");
        return new ScanMonitorCallback((MonitorCallback) callback) {};
    }
}
