/*
 * Turns beacon predicates into Android BLE ScanFilter objects so the platform scanner can match
 * advertisements against them. toScanFilters walks the predicates and calls toScanFilter for each.
 * toScanFilter dispatches on the predicate's type to one builder method, and a type it does not
 * know yields null, which toScanFilters drops. Manufacturer-data filters pair a 23-byte payload
 * from an encode method with the mask of the same layout. Service-data filters under SERVICE_UUID
 * pair a 7-byte payload with a 7-byte mask. The only shared state is the constant masks and UUID,
 * so no call depends on an earlier one.
 */
package com.kontakt.sdk.android.manager;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.kontakt.sdk.android.scan.Beacon;
import com.kontakt.sdk.android.scan.BeaconFilters;
import com.kontakt.sdk.android.scan.BeaconPredicate;
import com.kontakt.sdk.android.util.ConversionUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Holds only static methods and constants and is package-private, so only code in this package
 * builds filters through it.
 */
final class ScanFilterFactory {

    /**
     * All manufacturer-data masks share one 23-byte layout: 2 header, 16 UUID, 2 major, 2 minor
     * and 1 trailing byte. Each mask must be exactly as long as the data from its matching encode
     * method, because ScanFilter.Builder rejects data and a mask of different lengths. A mask
     * byte of -1 (0xFF) makes every bit of that data byte count; 0 ignores the byte.
     */
    private static final byte[] UUID_MASK = new byte[]{
            // Header (2 bytes)
            0, 0,
            // Proximity UUID (16 bytes)
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            // Major (2 bytes)
            0, 0,
            // Minor (2 bytes)
            0, 0,
            // Trailing byte
            0
    };
    /**
     * Compares only bytes 18 and 19, where encodeMajor writes the major value.
     */
    private static final byte[] MAJOR_MASK = new byte[]{
            // Header (2 bytes)
            0, 0,
            // Proximity UUID (16 bytes)
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // Major (2 bytes)
            -1, -1,
            // Minor (2 bytes)
            0, 0,
            // Trailing byte
            0
    };
    /**
     * Compares only bytes 20 and 21, where encodeMinor and the other minor encoders write the
     * minor value.
     */
    private static final byte[] MINOR_MASK = new byte[]{
            // Header (2 bytes)
            0, 0,
            // Proximity UUID (16 bytes)
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // Major (2 bytes)
            0, 0,
            // Minor (2 bytes)
            -1, -1,
            // Trailing byte
            0
    };
    /**
     * Pairs with encodeUuidMajor: UUID bytes 2 to 17 plus major bytes 18 and 19.
     */
    private static final byte[] UUID_MAJOR_MASK = new byte[]{
            // Header (2 bytes)
            0, 0,
            // Proximity UUID (16 bytes)
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            // Major (2 bytes)
            -1, -1,
            // Minor (2 bytes)
            0, 0,
            // Trailing byte
            0
    };
    private static final byte[] UUID_MINOR_MASK = new byte[]{
            // Header (2 bytes)
            0, 0,
            // Proximity UUID (16 bytes)
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            // Major (2 bytes)
            0, 0,
            // Minor (2 bytes)
            -1, -1,
            // Trailing byte
            0
    };
    /**
     * Pairs with encodeMajorMinor, which leaves the UUID bytes zero; this mask ignores them, so
     * any UUID matches.
     */
    private static final byte[] MAJOR_MINOR_MASK = new byte[]{
            // Header (2 bytes)
            0, 0,
            // Proximity UUID (16 bytes)
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // Major (2 bytes)
            -1, -1,
            // Minor (2 bytes)
            -1, -1,
            // Trailing byte
            0
    };
    /**
     * Pairs with encodeUuidMajorMinor and checks bytes 2 to 21 of the payload.
     */
    private static final byte[] UUID_MAJOR_MINOR_MASK = new byte[]{
            // Header (2 bytes)
            0, 0,
            // Proximity UUID (16 bytes)
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            // Major (2 bytes)
            -1, -1,
            // Minor (2 bytes)
            -1, -1,
            // Trailing byte
            0
    };
    /**
     * Every service-data filter here uses this one UUID, so for namespace, instance and combined
     * filters only the payload and mask differ.
     */
    private static final ParcelUuid SERVICE_UUID = new ParcelUuid(UUID.fromString("0000d00d-0000-1000-8000-00805f9b34fb"));
    // Service data masks (7 bytes)
    private static final byte[] URL_MASK = new byte[]{
            -1, -1, -1, -1, 0, 0, 0
    };
    /**
     * Compares bytes 4 and 5, where encodeShort and encodeUid put the instance id.
     */
    private static final byte[] INSTANCE_MASK = new byte[]{
            0, 0, 0, 0, -1, -1, 0
    };
    /**
     * Union of URL_MASK and INSTANCE_MASK. Byte 6 is ignored by all three service masks.
     */
    private static final byte[] UID_MASK = new byte[]{
            -1, -1, -1, -1, -1, -1, 0
    };

    /**
     * Checks the predicate types in a fixed order and returns the filter for the first match. A
     * null predicate or an unlisted type falls through to null. The type alone picks the filter
     * kind: for example, FilterByUuid goes to urlFilter, which builds a manufacturer-data UUID
     * filter, and FilterByMajor goes to manufacturerUuidFilter, which filters on the major value
     * only.
     */
    static ScanFilter toScanFilter(BeaconPredicate predicate) {
        if (predicate instanceof BeaconFilters.FilterByAddress) {
            return addressFilter((BeaconFilters.FilterByAddress) predicate);
        } else if (predicate instanceof BeaconFilters.FilterByDeviceName) {
            return nameFilter((BeaconFilters.FilterByDeviceName) predicate);
        } else if (predicate instanceof BeaconFilters.FilterByNamespace) {
            return serviceDataUuidFilter((BeaconFilters.FilterByNamespace) predicate);
        } else if (predicate instanceof BeaconFilters.CompositeBeaconFilter) {
            return beaconFilter((BeaconFilters.CompositeBeaconFilter) predicate);
        } else if (predicate instanceof BeaconFilters.FilterByUuid) {
            return urlFilter((BeaconFilters.FilterByUuid) predicate);
        } else if (predicate instanceof BeaconFilters.FilterByInstanceId) {
            return instanceServiceDataFilter((BeaconFilters.FilterByInstanceId) predicate);
        } else if (predicate instanceof BeaconFilters.FilterByMajor) {
            return manufacturerUuidFilter((BeaconFilters.FilterByMajor) predicate);
        } else if (predicate instanceof BeaconFilters.FilterByMinor) {
            return manufacturerFrameFilter((BeaconFilters.FilterByMinor) predicate);
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter addressFilter(BeaconFilters.FilterByAddress predicate) {
        // Matches only advertisements from the device address the predicate holds.
        return new ScanFilter.Builder()
                .setDeviceAddress(predicate.getAddress())
                .build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter serviceDataUuidFilter(BeaconFilters.FilterByNamespace predicate) {
        // Only the first four namespace bytes are compared. With namespace "ab" the payload is a,
        // b, 0, 0, 0, 0, 0, so bytes 2 and 3 of the advertised service data must also be zero.
        return new ScanFilter.Builder()
                .setServiceData(SERVICE_UUID, encodeUrl(predicate.getNamespace()), URL_MASK)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter nameFilter(BeaconFilters.FilterByDeviceName predicate) {
        return new ScanFilter.Builder()
                .setDeviceName(predicate.getName())
                .build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter instanceServiceDataFilter(BeaconFilters.FilterByInstanceId predicate) {
        // Matches on the instance id alone, because INSTANCE_MASK leaves the namespace bytes
        // unchecked.
        return new ScanFilter.Builder()
                .setServiceData(SERVICE_UUID, encodeShort(predicate.getInstanceId()), INSTANCE_MASK)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter manufacturerUuidFilter(BeaconFilters.FilterByMajor predicate) {
        // The payload has the major at bytes 18 and 19, and MAJOR_MASK ignores every other byte.
        return new ScanFilter.Builder()
                .setManufacturerData(0x004C, encodeMajor(predicate.getMajor()), MAJOR_MASK)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter manufacturerFrameFilter(BeaconFilters.FilterByMinor predicate) {
        // The payload has the minor at bytes 20 and 21, and MINOR_MASK ignores every other byte.
        return new ScanFilter.Builder()
                .setManufacturerData(0x004C, encodeMinor(predicate.getMinor()), MINOR_MASK)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter beaconFilter(BeaconFilters.CompositeBeaconFilter predicate) {
        ScanFilter.Builder builder = new ScanFilter.Builder();

        final String name = predicate.getName();
        if (!TextUtils.isEmpty(name)) {
            builder.setDeviceName(name);
        }

        final String bluetoothAddress = predicate.getAddress();
        if (!TextUtils.isEmpty(bluetoothAddress)) {
            builder.setDeviceAddress(bluetoothAddress);
        }

        final UUID proximity = predicate.getUuid();
        final int major = predicate.getMajor();
        final int minor = predicate.getMinor();

        final boolean isProximitySet = proximity != null;
        // A major or minor of 0 or below counts as unset, so a composite cannot narrow the scan to
        // major 0 or minor 0.
        final boolean isMajorSet = major > 0;
        final boolean isMinorSet = minor > 0;

        // The branches run from most to fewest fields, so at most one manufacturer pattern is set.
        // Example: UUID set, major 7 and minor 0 selects encodeUuidMajor with UUID_MAJOR_MASK,
        // which matches UUID and major and ignores the minor. With none set, no manufacturer data
        // is required.
        if (isProximitySet && isMajorSet && isMinorSet) {
            builder.setManufacturerData(0x004C, encodeUuidMajorMinor(proximity, major, minor),
                    UUID_MAJOR_MINOR_MASK);
        } else if (isProximitySet && isMajorSet) {
            builder.setManufacturerData(0x004C, encodeUuidMajor(proximity, major), UUID_MAJOR_MASK);
        } else if (isProximitySet && isMinorSet) {
            builder.setManufacturerData(0x004C, encodeUuidMinor(proximity, minor), UUID_MINOR_MASK);
        } else if (isMajorSet && isMinorSet) {
            builder.setManufacturerData(0x004C, encodeMajorMinor(major, minor), MAJOR_MINOR_MASK);
        } else if (isMajorSet) {
            builder.setManufacturerData(0x004C, encodeMajor(major), MAJOR_MASK);
        } else if (isMinorSet) {
            builder.setManufacturerData(0x004C, encodeMinor(minor), MINOR_MASK);
        } else if (isProximitySet) {
            builder.setManufacturerData(0x004C, encodeUuid(proximity), UUID_MASK);
        }

        final String namespace = predicate.getNamespace();
        final int instanceId = predicate.getInstanceId();
        final boolean isNamespaceSet = !TextUtils.isEmpty(namespace);
        // As with major and minor, an instance id of 0 or below is treated as absent.
        final boolean isInstanceSet = instanceId > 0;

        // Namespace and instance together use UID_MASK, so both must match in the same payload. A
        // namespace alone checks bytes 0 to 3, and an instance alone checks bytes 4 and 5.
        if (isNamespaceSet && isInstanceSet) {
            builder.setServiceData(SERVICE_UUID, encodeUid(instanceId, namespace), UID_MASK);
        } else if (isNamespaceSet) {
            builder.setServiceData(SERVICE_UUID, encodeUrl(namespace), URL_MASK);
        } else if (isInstanceSet) {
            builder.setServiceData(SERVICE_UUID, encodeShort(instanceId), INSTANCE_MASK);
        }

        // If the composite sets nothing, this builds a filter with no criteria at all.
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter urlFilter(BeaconFilters.FilterByUuid predicate) {
        // Matches manufacturer data whose bytes 2 to 17 equal the predicate's UUID bytes and
        // ignores major and minor.
        return new ScanFilter.Builder()
                .setManufacturerData(0x004C, encodeUuid(predicate.getUuid()), UUID_MASK)
                .build();
    }

    static List<ScanFilter> toScanFilters(Iterable<BeaconPredicate<Beacon>> predicates) {
        // The result may be shorter than the input, or empty, because predicates that toScanFilter
        // does not recognize are skipped.
        List<ScanFilter> scanFilters = new LinkedList<>();
        for (BeaconPredicate<Beacon> predicate : predicates) {
            ScanFilter scanFilter = toScanFilter(predicate);
            if (scanFilter != null) {
                scanFilters.add(scanFilter);
            }
        }
        return scanFilters;
    }

    /**
     * Returns 7 bytes with the value at indexes 4 and 5, most significant byte first, where the
     * parser reads the instance id and INSTANCE_MASK looks. All other bytes stay 0.
     */
    private static byte[] encodeShort(int value) {
        final byte[] bytes = ConversionUtils.reverse(ConversionUtils.intToBytes(value));
        final byte[] result = new byte[7];
        result[4] = bytes[0];
        result[5] = bytes[1];
        return result;
    }

    /**
     * Starts from the major-only payload and writes the minor at offset 20, so one 23-byte array
     * carries both values for MAJOR_MINOR_MASK.
     */
    private static byte[] encodeMajorMinor(int major, int minor) {
        return copyInto(encodeMajor(major),
                ConversionUtils.reverse(ConversionUtils.intToBytes(minor)), 20);
    }

    /**
     * Arrays.copyOf cuts or zero-pads the namespace bytes to 7, and the instance id then
     * overwrites bytes 4 and 5. A namespace longer than 4 bytes therefore loses bytes 4 and 5 to
     * the id, but UID_MASK only reads bytes 0 to 5 anyway. getBytes uses the platform default
     * charset.
     */
    private static byte[] encodeUid(int beaconId, String beaconNamespace) {
        final byte[] namespaceBytes = beaconNamespace.getBytes();
        final byte[] instanceIdBytes = ConversionUtils.reverse(ConversionUtils.intToBytes(beaconId));
        final byte[] result = Arrays.copyOf(namespaceBytes, 7);
        result[4] = instanceIdBytes[0];
        result[5] = instanceIdBytes[1];
        return result;
    }

    /**
     * Namespace bytes in the platform default charset, cut or zero-padded to 7. A null namespace
     * throws NullPointerException from getBytes.
     */
    private static byte[] encodeUrl(String beaconNamespace) {
        return Arrays.copyOf(beaconNamespace.getBytes(), 7);
    }

    /**
     * Fresh 23-byte array with the UUID bytes from offset 2, after the two header bytes that every
     * mask ignores. Each encoder that includes a UUID builds on this array.
     */
    private static byte[] encodeUuid(UUID proximityUuid) {
        return copyInto(new byte[23], ConversionUtils.uuidToBytes(proximityUuid), 2);
    }

    private static byte[] encodeUuidMajor(UUID proximityUuid, int major) {
        return copyInto(encodeUuid(proximityUuid),
                ConversionUtils.reverse(ConversionUtils.intToBytes(major)), 18);
    }

    private static byte[] encodeUuidMajorMinor(UUID proximityUuid, int major, int minor) {
        return copyInto(copyInto(encodeUuid(proximityUuid),
                ConversionUtils.reverse(ConversionUtils.intToBytes(major)), 18),
                ConversionUtils.reverse(ConversionUtils.intToBytes(minor)), 20);
    }

    /**
     * Writes source into dest in place and returns dest, so calls can nest. System.arraycopy
     * throws IndexOutOfBoundsException if source does not fit from start.
     */
    private static byte[] copyInto(byte[] dest, byte[] source, int start) {
        System.arraycopy(source, 0, dest, start, source.length);
        return dest;
    }

    /**
     * Blank 23-byte array with the converted major bytes placed from offset 18, leaving the UUID
     * region zero.
     */
    private static byte[] encodeMajor(int major) {
        return copyInto(new byte[23], ConversionUtils.reverse(ConversionUtils.intToBytes(major)), 18);
    }

    /**
     * Adds the minor at offset 20 to the UUID payload, leaving the major bytes zero for
     * UUID_MINOR_MASK to ignore.
     */
    private static byte[] encodeUuidMinor(UUID proximityUuid, int minor) {
        return copyInto(encodeUuid(proximityUuid),
                ConversionUtils.reverse(ConversionUtils.intToBytes(minor)), 20);
    }

    /**
     * Blank 23-byte array with the converted minor bytes placed from offset 20.
     */
    private static byte[] encodeMinor(int minor) {
        return copyInto(new byte[23], ConversionUtils.reverse(ConversionUtils.intToBytes(minor)), 20);
    }
}
