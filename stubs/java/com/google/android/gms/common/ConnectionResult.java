/*
 * Stand-in for Google Play services (common), written for this project; the result of a
 * GoogleApiClient connection attempt. The stand-in client always connects, so only SUCCESS is
 * ever produced by it.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
