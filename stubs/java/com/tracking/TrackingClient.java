/*
 * Stand-in for the tracking SDK (com.tracking), written for this project; accepts the set-up and
 * the events the app tracks and does nothing visible with them.
 */
package com.tracking;

import android.content.Context;

import java.util.Map;

public final class TrackingClient {

    private static final TrackingClient INSTANCE = new TrackingClient();

    private TrackingClient() {
    }

    public static TrackingClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String devKey) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
