package com.kontakt.sdk.android.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Byte conversions for the OS scan filters.
 */
public final class ConversionUtils {

    private ConversionUtils() {
    }

    /**
     * The low 16 bits of the value as 2 bytes, least significant first: 0x1234 gives 0x34, 0x12.
     * iBeacon major, minor and instance ids are 16-bit values.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /**
     * A new array with the bytes in reverse order.
     */
    public static byte[] reverse(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    /**
     * The 16 bytes of the UUID, most significant first, as iBeacon advertises it.
     */
    public static byte[] uuidToBytes(UUID uuid) {
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }
}
