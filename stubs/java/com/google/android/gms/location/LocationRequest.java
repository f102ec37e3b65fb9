/*
 * Stand-in for Google Play services (location), written for this project; the interval and
 * priority asked of FusedLocationProviderApi.requestLocationUpdates. The interval is handed on to
 * Android's LocationManager as its minimum time between updates.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    // The real library's default interval is one hour. The fastest interval and the priority are
    // accepted and not used: LocationManager is asked for the interval alone.
    private long interval = 3600000;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
