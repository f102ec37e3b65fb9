package com.kontakt.sdk.android.service;

public interface Disconnectable {
    /**
     * Disconnects the client
     */
    void disconnect();
}
