package com.kontakt.sdk.android.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads values out of advertisement bytes.
 */
public final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * True when the array begins with every byte of the prefix.
     */
    public static boolean arrayStartsWith(byte[] array, byte[] prefix) {
        if (array.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (array[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The byte as an unsigned value, 0 to 255.
     */
    public static int getLSB(byte value) {
        return value & 0xFF;
    }

    /**
     * The UUID whose 16 bytes, most significant first, are the array.
     */
    public static UUID getUUIDFromArray(byte[] array) {
        ByteBuffer buffer = ByteBuffer.wrap(array);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /**
     * The bytes as an unsigned number, most significant first: 0x01, 0x02 gives 258.
     */
    public static int getIntFromArray(byte[] array) {
        int result = 0;
        for (byte value : array) {
            result = (result << 8) | (value & 0xFF);
        }
        return result;
    }
}
