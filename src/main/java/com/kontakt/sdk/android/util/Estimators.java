/*
 * Supplies DistanceEstimator instances. create returns the pass-through NullDistanceEstimator,
 * whose estimate returns rssi unchanged and whose reset and setTxPower do nothing.
 */
package com.kontakt.sdk.android.util;

/**
 * A collection of available distance estimators
 */
public final class Estimators {

    public static NullDistanceEstimator create() {
        return new NullDistanceEstimator();
    }

    public static final class NullDistanceEstimator implements DistanceEstimator {
        @Override
        public double estimate(int hash, int rssi) {
            return rssi;
        }

        @Override
        public void reset() {
        }

        @Override
        public void setTxPower(int txPower) {

        }
    }

}
