/*
 * Stand-in for Google Play services (location), written for this project; geofence monitoring on
 * top of Android's LocationManager. addGeofences keeps the circles (a new one replaces an old one
 * with the same request id) and listens to the GPS and network providers. On each location it
 * computes, for every circle, the haversine distance to its centre: coming inside (distance <=
 * radius) is an enter, going outside again is an exit, and the first location at least the
 * loitering delay after entering is a dwell. A circle the device is already inside enters on the
 * first location, as with the real default initial trigger. Each transition the geofence asked for
 * is sent through its PendingIntent, with the extras GeofencingEvent.fromIntent reads.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {

    private static final double EARTH_RADIUS_M = 6371000;

    private static final class Watched {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        boolean inside;
        boolean dwelled;
        long enteredAt;

        Watched(CircularGeofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private final List<Watched> watched = new ArrayList<>();
    private Context context;

    private final android.location.LocationListener listener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        Context appContext = client.getContext().getApplicationContext();
        // A new application (a new process, or a new test) starts with no geofences.
        if (appContext != context) {
            watched.clear();
            context = appContext;
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        }
        for (Geofence geofence : request.getGeofences()) {
            for (Iterator<Watched> it = watched.iterator(); it.hasNext(); ) {
                if (it.next().geofence.requestId.equals(geofence.getRequestId())) {
                    it.remove();
                }
            }
            watched.add(new Watched((CircularGeofence) geofence, pendingIntent));
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    private synchronized void check(Location location) {
        long now = SystemClock.elapsedRealtime();
        for (Watched w : watched) {
            CircularGeofence g = w.geofence;
            boolean inside = distance(location.getLatitude(), location.getLongitude(), g.latitude, g.longitude) <= g.radius;
            if (inside && !w.inside) {
                w.inside = true;
                w.dwelled = false;
                w.enteredAt = now;
                send(w, Geofence.GEOFENCE_TRANSITION_ENTER);
            } else if (!inside && w.inside) {
                w.inside = false;
                send(w, Geofence.GEOFENCE_TRANSITION_EXIT);
            }
            if (w.inside && !w.dwelled && now - w.enteredAt >= g.loiteringDelay
                    && (g.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                w.dwelled = true;
                send(w, Geofence.GEOFENCE_TRANSITION_DWELL);
            }
        }
    }

    private void send(Watched w, int transition) {
        if ((w.geofence.transitionTypes & transition) == 0) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        ids.add(w.geofence.requestId);
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids);
        fillIn.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, -1);
        try {
            w.pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Log.w("GeofencingApi", "PendingIntent canceled for geofence " + w.geofence.requestId);
        }
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }
}
