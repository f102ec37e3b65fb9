/*
 * Stand-in for Google Play services (maps), written for this project; names the image of a marker
 * icon by its drawable resource id. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
