package com.kontakt.sdk.android.util;

import android.util.Log;

/**
 * The SDK's logger. The given parts are joined into one message and written to android.util.Log
 * under the tag "KontaktSDK".
 */
public final class Logger {

    private static final String TAG = "KontaktSDK";

    private Logger() {
    }

    public static void debug(String... parts) {
        Log.d(TAG, join(parts));
    }

    public static void debug(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }

    public static void debug(Throwable throwable) {
        Log.d(TAG, "", throwable);
    }

    public static void error(String... parts) {
        Log.e(TAG, join(parts));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
