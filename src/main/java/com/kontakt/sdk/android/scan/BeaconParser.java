/*
 * Turns raw BLE advertisement bytes into Beacon objects and filters them. One static instance,
 * created by initialize and cleared by release, holds the filter collection and a
 * DistanceEstimator; getInstance fails until initialize has run. parseBeacon splits the record
 * into typed fields with parseFields, reads iBeacon-style values from field 255 and
 * Eddystone-style values from field 22, smooths the RSSI through the estimator keyed by a device
 * and data hash, and derives distance and proximity. matchesFilters applies the predicates, and
 * ParsedBeacon with its builder carries the immutable result.
 */
package com.kontakt.sdk.android.scan;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import com.kontakt.sdk.android.util.DistanceEstimator;
import com.kontakt.sdk.android.util.TypeUtils;
import com.kontakt.sdk.core.Proximity;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.Preconditions;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

public final class BeaconParser {
    /**
     * isIBeacon compares this against the start of the manufacturer data.
     */
    private static final byte[] IBEACON_PREFIX = {(byte) 0x4c, 0x00, 0x02, 0x15};

    /**
     * Shared by the static methods: setTxPower and release act on it only when it is non-null,
     * while getInstance rejects null.
     */
    private static BeaconParser instance;

    private final Collection<BeaconPredicate<Beacon>> filters;
    private final DistanceEstimator estimator;

    /**
     * Package-private, so code outside the package goes through initialize.
     */
    BeaconParser(DistanceEstimator estimator, Collection<BeaconPredicate<Beacon>> filters) {
        this.estimator = estimator;
        this.filters = filters;
    }

    /**
     * Gets the instance parser
     *
     * @return A singleton instance created earlier
     */
    public static BeaconParser getInstance() {
        Preconditions.checkNotNull(instance, "Advertising data controller not initilalized");
        return instance;
    }

    /**
     * Silently does nothing before initialize or after release.
     */
    static void setTxPower(int power) {
        if (instance != null) {
            instance.estimator.setTxPower(power);
        }
    }

    /**
     * Replaces any existing instance without resetting that instance's estimator; call release
     * first when the old estimator state must be cleared.
     */
    public static void initialize(DistanceEstimator estimator, Collection<BeaconPredicate<Beacon>> filters) {
        instance = new BeaconParser(estimator, filters);
    }

    /**
     * Indicates whether the advertising data contains a proper format identifier for an iBeacon.
     */
    static boolean isIBeacon(byte[] scanRecord) {
        SparseArray<byte[]> dataFields = parseFields(scanRecord);

        // 255 is the manufacturer specific data field type
        byte[] manufacturerData = dataFields.get(255);

        // At least 25 bytes are needed, the same span parseBeacon reads: prefix, UUID at 4–19,
        // major at 20–21, minor at 22–23 and tx power at 24.
        if (manufacturerData == null || manufacturerData.length < 25) {
            return false;
        }

        return TypeUtils.arrayStartsWith(manufacturerData, IBEACON_PREFIX);
    }

    /**
     * Walks length-prefixed fields. Each field starts with a length byte that counts the type byte
     * plus the data, followed by the type and then length − 1 data bytes. Example: bytes 02 01 06
     * 00 give length 2, type 1 and data {06}; the next length is 0, so parsing stops. A later
     * field with the same type overwrites an earlier one in the map.
     */
    static SparseArray<byte[]> parseFields(byte[] scanRecord) {
        SparseArray<byte[]> dataFields = new SparseArray<byte[]>();

        int index = 0;
        while (index < scanRecord.length) {
            // Masking with 0xFF reads the byte as 0–255 instead of a negative Java byte.
            int length = scanRecord[index++] & 0xFF;

            //Zero value indicates that we are done with the record now
            if (length == 0) {
                break;
            }

            //The field must fit within the record
            if (index + length > scanRecord.length) {
                break;
            }

            int type = TypeUtils.getLSB(scanRecord[index++]);

            //If the type is zero, then we are past the significant section of the data,
            // and we are thus done
            if (type == 0) {
                break;
            }

            //Actual field length is expected number minus one since we've already got the field type
            byte[] fieldData = Arrays.copyOfRange(scanRecord, index, index + length - 1);
            dataFields.put(type, fieldData);

            // Skips past the data bytes, so the index advances by length + 1 per field in total,
            // counting the length byte.
            index += length - 1;
        }

        return dataFields;
    }

    /**
     * Resets the estimator's accumulated state before dropping the instance, so an estimator
     * passed again to a later initialize starts from a clean state.
     */
    static void release() {
        if (instance != null) {
            instance.estimator.reset();
            instance = null;
        }
    }

    /**
     * Returns -1.0 when rssi is exactly 0. Otherwise it uses the ratio rssi / txPower. Below 1 the
     * ratio is raised to the 10th power: rssi -30 with txPower -60 gives 0.5^10 ≈ 0.00098. From 1
     * up it goes through the power curve: -60 over -59 gives about 1.135.
     */
    double calculateDistance(int txPower, double rssi) {
        double distance;

        if (rssi == 0) {
            distance = -1.0;
        } else {

            double ratio = rssi * 1.0 / txPower;
            if (ratio < 1.0) {
                distance = Math.pow(ratio, 10);
            } else {
                distance = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            }
        }

        return distance;
    }


    public Beacon parseBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        SparseArray<byte[]> fields = parseFields(scanRecord);

        // 255: manufacturer specific data, 22: service data
        byte[] manufacturerData = fields.get(255);
        byte[] beaconServiceUUID = fields.get(22);
        // Service data shorter than 9 bytes is dropped so the reads at indexes 2–8 below stay
        // inside the array. The beacon then gets a null namespace, an instance id of -1 and a
        // frame byte of -1.
        if (beaconServiceUUID != null && beaconServiceUUID.length < 9) {
            beaconServiceUUID = null;
        }

        // Expects field 255 to be present and at least 25 bytes long, as isIBeacon checks. The
        // signed byte at index 24 gives a tx power in -128..127.
        int txPower = manufacturerData[24];

        // The hash identifies a device together with its advertisement content, so the estimator
        // keeps separate state per beacon and advertisement.
        int hash = HashCodeBuilder.init()
                .append(device.getAddress())
                .append(device.getName())
                .append(manufacturerData)
                .append(beaconServiceUUID)
                .build();

        // With NullDistanceEstimator this is the rssi unchanged.
        double filtered = estimator.estimate(hash, rssi);

        double distance = calculateDistance(txPower, filtered);
        // The stored rssi is the raw reading, while distance and proximity come from the
        // estimator's filtered value.
        return new ParsedBeacon.ParsedBeaconBuilder()
                .setRawData(fields)
                .setRssi(rssi)
                .setUuid(TypeUtils.getUUIDFromArray(Arrays.copyOfRange(manufacturerData, 4, 20)))
                .setMajor(TypeUtils.getIntFromArray(Arrays.copyOfRange(manufacturerData, 20, 22)))
                .setMinor(TypeUtils.getIntFromArray(Arrays.copyOfRange(manufacturerData, 22, 24)))

                .setNamespace(beaconServiceUUID != null ? new String(Arrays.copyOfRange(beaconServiceUUID,
                        2, 6)) : null)

                .setInstanceId(beaconServiceUUID != null ? TypeUtils.getIntFromArray(Arrays.copyOfRange(beaconServiceUUID,
                        6, 8)) : -1)

                .setFrameByte(beaconServiceUUID != null ? beaconServiceUUID[8] : -1)

                .setDevice(device)
                .setTxPower(txPower)
                .setDistance(calculateDistance(txPower, filtered))
                .setProximity(Proximity.fromDistance(distance))
                .setTimestamp(System.currentTimeMillis())
                .build();
    }

    /**
     * Every predicate must return true, and the loop stops at the first false. An empty collection
     * accepts every beacon.
     */
    boolean matchesFilters(Beacon beacon) {
        if (filters.isEmpty()) {
            return true;
        }

        for (BeaconPredicate<Beacon> filter : filters) {
            if (!filter.apply(beacon)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Immutable snapshot, built only through ParsedBeaconBuilder.
     */
    private static class ParsedBeacon implements Beacon {

        private final SparseArray<byte[]> rawData;

        private final double rssi;
        private final UUID uuid;
        private final int major;
        private final int minor;
        private final String namespace;
        private final int instanceId;
        private final int frameByte;
        private final BluetoothDevice device;
        private final int txPower;
        private final double distance;
        private final Proximity proximity;
        private final long timestamp;
        private final int hash;

        private ParsedBeacon(ParsedBeaconBuilder builder) {
            this.rawData = builder.rawData;
            this.rssi = builder.rssi;
            this.uuid = builder.uuid;
            this.major = builder.major;
            this.minor = builder.minor;
            this.namespace = builder.namespace;
            this.instanceId = builder.instanceId;
            this.frameByte = builder.frameByte;
            this.device = builder.device;
            this.txPower = builder.txPower;
            this.distance = builder.distance;
            this.proximity = builder.proximity;
            this.timestamp = builder.timestamp;

            // Computed here rather than taken from the builder, from the device name and address
            // and the raw fields 255 and 22 as parsed. setDevice and setRawData must therefore
            // have been called before build.
            this.hash = HashCodeBuilder.init()
                    .append(device.getName())
                    .append(device.getAddress())
                    .append(rawData.get(255))
                    .append(rawData.get(22))
                    .build();
        }

        @Override
        public double getRssi() {
            return rssi;
        }

        @Override
        public UUID getUuid() {
            return uuid;
        }

        @Override
        public int getMajor() {
            return major;
        }

        @Override
        public int getMinor() {
            return minor;
        }

        @Override
        public String getNamespace() {
            return namespace;
        }

        @Override
        public int getInstanceId() {
            return instanceId;
        }

        @Override
        public int getFrameByte() {
            return frameByte;
        }

        @Override
        public BluetoothDevice getDevice() {
            return device;
        }

        @Override
        public int getTxPower() {
            return txPower;
        }

        @Override
        public double getDistance() {
            return distance;
        }

        @Override
        public Proximity getProximity() {
            return proximity;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getHash() {
            return hash;
        }

        /**
         * Mutable, chainable holder whose unset fields stay at Java defaults (0, null). build
         * passes the builder to the ParsedBeacon constructor, which copies every field.
         */
        static class ParsedBeaconBuilder {
            private SparseArray<byte[]> rawData;
            private double rssi;
            private UUID uuid;
            private int major;
            private int minor;
            private String namespace;
            private int instanceId;
            private int frameByte;
            private BluetoothDevice device;
            private int txPower;
            private double distance;
            private Proximity proximity;
            private long timestamp;

            public ParsedBeaconBuilder setRssi(double rssi) {
                this.rssi = rssi;
                return this;
            }

            public ParsedBeaconBuilder setMajor(int major) {
                this.major = major;
                return this;
            }

            public ParsedBeaconBuilder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public ParsedBeaconBuilder setDevice(BluetoothDevice device) {
                this.device = device;
                return this;
            }

            public ParsedBeaconBuilder setRawData(SparseArray<byte[]> rawData) {
                this.rawData = rawData;
                return this;
            }

            public ParsedBeaconBuilder setProximity(Proximity proximity) {
                this.proximity = proximity;
                return this;
            }

            public ParsedBeaconBuilder setNamespace(String namespace) {
                this.namespace = namespace;
                return this;
            }

            public ParsedBeaconBuilder setUuid(UUID uuid) {
                this.uuid = uuid;
                return this;
            }

            public Beacon build() {
                return new ParsedBeacon(this);
            }

            public ParsedBeaconBuilder setDistance(double distance) {
                this.distance = distance;
                return this;
            }

            public ParsedBeaconBuilder setMinor(int minor) {
                this.minor = minor;
                return this;
            }

            public ParsedBeaconBuilder setInstanceId(int instanceId) {
                this.instanceId = instanceId;
                return this;
            }
            
            public ParsedBeaconBuilder setFrameByte(int frameByte) {
                this.frameByte = frameByte;
                return this;
            }

            public ParsedBeaconBuilder setTxPower(int txPower) {
                this.txPower = txPower;
                return this;
            }
        }
    }
}
