package com.kontakt.sdk.core.util;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Lenient getters for the cloud's JSON. A key that is missing or holds JSON null gives the
 * default (null where no default is passed).
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * True when the key is present and its value is not JSON null.
     */
    public static boolean hasKey(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key);
    }

    public static UUID getUUID(JSONObject json, String key) {
        return getUuidOrDefault(json, key, null);
    }

    /**
     * Same as {@link #getUUID(JSONObject, String)}.
     */
    public static UUID getUuid(JSONObject json, String key) {
        return getUUID(json, key);
    }

    /**
     * A value that is no UUID throws IllegalArgumentException.
     */
    public static UUID getUuidOrDefault(JSONObject json, String key, UUID defaultValue) {
        return hasKey(json, key) ? UUID.fromString(json.optString(key)) : defaultValue;
    }

    public static int getIntOrDefault(JSONObject json, String key, int defaultValue) {
        return hasKey(json, key) ? json.optInt(key, defaultValue) : defaultValue;
    }

    /**
     * Same as {@link #getIntOrDefault(JSONObject, String, int)}.
     */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        return getIntOrDefault(json, key, defaultValue);
    }

    public static String getString(JSONObject json, String key) {
        return getStringOrDefault(json, key, null);
    }

    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        return hasKey(json, key) ? json.optString(key) : defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return hasKey(json, key) ? json.optBoolean(key, defaultValue) : defaultValue;
    }
}
