package com.kontakt.sdk.core;

/**
 * How near a beacon is, from its estimated distance in metres.
 */
public enum Proximity {
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOWN;

    /**
     * Below 0.5 m is IMMEDIATE, below 3 m NEAR, from there on FAR. A negative distance (the
     * parser gives -1 when it has no signal) is UNKNOWN.
     */
    public static Proximity fromDistance(double distance) {
        if (distance < 0) {
            return UNKNOWN;
        } else if (distance < 0.5) {
            return IMMEDIATE;
        } else if (distance < 3.0) {
            return NEAR;
        }
        return FAR;
    }
}
