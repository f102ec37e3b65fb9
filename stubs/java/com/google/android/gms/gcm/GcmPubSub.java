/*
 * Stand-in for Google Play services (gcm), written for this project; records each topic a token is
 * subscribed to in the SharedPreferences file "com.google.android.gms.appid" (key "|topic|" and the
 * topic, value the token). No server is asked.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        prefs.edit().putString("|topic|" + topic, registrationToken).commit();
    }
}
