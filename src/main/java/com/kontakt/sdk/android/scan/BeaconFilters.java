/*
 * Predicates that decide whether a parsed Beacon passes scan filtering. Each FilterBy class tests
 * one attribute of the beacon or its BluetoothDevice against a stored value. CompositeBeaconFilter
 * ANDs several attributes and treats an empty, null, 0 or -1 criterion as "any".
 * BeaconParser.matchesFilters requires every registered predicate to return true.
 */
package com.kontakt.sdk.android.scan;

import android.text.TextUtils;

import java.util.UUID;

public final class BeaconFilters {

    /**
     * Adds nothing to BeaconPredicate, so subclasses still supply apply.
     */
    public abstract static class AbstractBeaconFilter implements BeaconPredicate<Beacon> {
        // does nothing
    }

    public static final class FilterByAddress implements BeaconPredicate<Beacon> {
        private String address;

        @Override
        public Boolean apply(Beacon beacon) {
            // A null address never matches. Otherwise the comparison is an exact, case-sensitive
            // match against the device's Bluetooth address.
            return address != null && address.equals(beacon.getDevice().getAddress());
        }

        public String getAddress() {
            return address;
        }
    }

    public static final class FilterByDeviceName implements BeaconPredicate<Beacon> {
        private String name;

        @Override
        public Boolean apply(Beacon beacon) {
            // A null filter name rejects every beacon, and a device that reports a null name never
            // matches.
            return name != null && name.equals(beacon.getDevice().getName());
        }

        public String getName() {
            return name;
        }
    }

    public static final class FilterByMajor implements BeaconPredicate<Beacon> {
        private int major;

        public int getMajor() {
            return major;
        }

        @Override
        public Boolean apply(Beacon beacon) {
            // Compared directly with no "unset" value, so the default 0 matches only beacons whose
            // major is 0.
            return major == beacon.getMajor();
        }
    }

    public static final class FilterByMinor implements BeaconPredicate<Beacon> {
        private int minor;

        public int getMinor() {
            return minor;
        }

        @Override
        public Boolean apply(Beacon beacon) {
            // Same rule as FilterByMajor: an exact comparison, including 0.
            return minor == beacon.getMinor();
        }
    }

    public static final class FilterByNamespace implements BeaconPredicate<Beacon> {
        private String namespace;

        @Override
        public Boolean apply(Beacon beacon) {
            // explicitly check for null as namespace will be null by definition
            // for iBeacon
            String beaconNamespace = beacon.getNamespace();
            return beaconNamespace != null && namespace != null && namespace.equals(beaconNamespace);
        }

        public String getNamespace() {
            return namespace;
        }
    }

    public static final class FilterByUuid implements BeaconPredicate<Beacon> {
        private UUID uuid;

        @Override
        public Boolean apply(Beacon beacon) {
            // A null uuid rejects every beacon; otherwise UUID.equals compares the full 128-bit
            // value.
            return uuid != null && uuid.equals(beacon.getUuid());
        }

        public UUID getUuid() {
            return uuid;
        }
    }

    public static final class FilterByInstanceId implements BeaconPredicate<Beacon> {
        private int instanceId;

        public int getInstanceId() {
            return instanceId;
        }

        @Override
        public Boolean apply(Beacon beacon) {
            // BeaconParser gives beacons without usable service data an instance id of -1, so such
            // beacons match only when instanceId is -1.
            return instanceId == beacon.getInstanceId();
        }
    }

    /**
     * Unset criteria are skipped: name, address and namespace when empty, uuid when null,
     * instanceId when -1, and major and minor when 0. Example: with only major = 5 set, a beacon
     * with major 5 passes whatever its other values, while one with major 6 fails at the major
     * check.
     */
    public static final class CompositeBeaconFilter implements BeaconPredicate<Beacon> {
        private String name;
        private String address;
        private UUID uuid;
        private String namespace;
        private int major;
        private int minor;
        private int instanceId = -1;

        @Override
        public Boolean apply(Beacon beacon) {
            if (!TextUtils.isEmpty(name) && !name.equals(beacon.getDevice().getName())) {
                return false;
            }

            if (!TextUtils.isEmpty(address) && !address.equals(beacon.getDevice().getAddress())) {
                return false;
            }

            if (uuid != null && !uuid.equals(beacon.getUuid())) {
                return false;
            }

            String beaconNamespace = beacon.getNamespace();
            // The check is skipped when the beacon has no namespace, so a beacon without service
            // data passes even when a namespace is required.
            if (!TextUtils.isEmpty(namespace) && !TextUtils.isEmpty(beaconNamespace) && !namespace.equals(beaconNamespace)) {
                return false;
            }

            // The -1 default here equals BeaconParser's value for beacons without service data.
            if (instanceId != -1 && instanceId != beacon.getInstanceId()) {
                return false;
            }

            if (minor != 0 && minor != beacon.getMinor()) {
                return false;
            }

            // Because 0 means "any", a composite filter cannot require major or minor to be 0.
            if (major != 0 && major != beacon.getMajor()) {
                return false;
            }

            return true;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public UUID getUuid() {
            return uuid;
        }

        public String getNamespace() {
            return namespace;
        }

        public int getInstanceId() {
            return instanceId;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }
    }
}
