/*
 * Stand-in for Google Play services (analytics), written for this project; accepts its settings
 * and hits and does nothing visible with them.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void send(Map<String, String> params) {
    }
}
