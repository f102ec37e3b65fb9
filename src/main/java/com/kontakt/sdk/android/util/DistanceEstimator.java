/*
 * Maps a beacon's raw RSSI, keyed by its hash, to a distance input.
 */
package com.kontakt.sdk.android.util;

public interface DistanceEstimator {
    double estimate(int hash, int rssi);

    void reset();

    void setTxPower(int txPower);
}
