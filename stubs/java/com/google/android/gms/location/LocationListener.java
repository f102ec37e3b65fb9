/*
 * Stand-in for Google Play services (location), written for this project; receives the fixes that
 * FusedLocationProviderApi.requestLocationUpdates forwards from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
