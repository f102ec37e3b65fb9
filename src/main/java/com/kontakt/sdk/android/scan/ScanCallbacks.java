/*
 * Factory for the two LE scan callbacks the manager uses. The ranging callback reports a region's
 * device list on each sighting. The monitoring callback also reports region entry, region exit and
 * beacon appearance. Both read their listeners and the DeviceEventHandler from config.manager,
 * which must be a BeaconManager.Configuration. ScanConfig, built through its builder, bundles the
 * manager, regions and Handler for the scanners.
 */
package com.kontakt.sdk.android.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;
import com.kontakt.sdk.android.manager.BeaconManager;
import com.kontakt.sdk.android.manager.DeviceEventHandler;
import com.kontakt.sdk.android.manager.ManagerComponent;
import com.kontakt.sdk.android.util.ItemList;
import com.kontakt.sdk.core.util.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ScanCallbacks {
    private static BluetoothAdapter.LeScanCallback createMonitorCallback(ScanConfig config) {
        // The cast requires config.manager to be a BeaconManager.Configuration.
        final BeaconManager.MonitoringListener monitoringListener = ((BeaconManager.Configuration) config.manager).monitoringListener;
        final DeviceEventHandler component = ((BeaconManager.Configuration) config.manager).actionController;

        return new MonitorCallback(config) {

            @Override
            void onStart() {
                monitoringListener.onMonitorStart();
            }

            @Override
            protected void onBeaconLost(BeaconDevice beacon) {
                // we don't propagate any beacon lost events
            }

            @Override
            protected void onBeaconFound(Region region, BeaconDevice beacon) {
                // Marks the region as seen in this cycle so that exitMissingRegions leaves it
                // alone.
                addRegion(region);

                ItemList<BeaconDevice> devicesForRegion = getDevicesForRegion(region);

                // Checked before put, so only the first beacon in an empty region fires
                // onRegionEntered; after put the list is no longer empty.
                if (devicesForRegion.isEmpty()) {
                    monitoringListener.onRegionEntered(region);
                    setRegionState(region, true);
                }

                // When put reports true the beacon is new to the region, which fires
                // onBeaconAppeared and onDeviceDiscovered. Repeated sightings reach only
                // onDeviceUpdated.
                if (devicesForRegion.put(beacon)) {
                    monitoringListener.onBeaconAppeared(region, beacon);
                    component.onDeviceDiscovered(beacon);
                }

                component.onDeviceUpdated(beacon);

                // The listener gets a read-only view of the live list, which later sightings keep
                // changing.
                monitoringListener.onBeaconsUpdated(region, Collections.unmodifiableList(devicesForRegion));
            }

            @Override
            void onStop() {
                monitoringListener.onMonitorStop();
                // Emptying seenRegions after onMonitorStop makes the next cycle start with no
                // region counted as seen.
                clearSeenRegions();
            }

            @Override
            void exitMissingRegions() {
                // Copied so that removeAll does not alter the scanner's own region set. Example:
                // with regions {A, B} and only A seen, B's list is cleared and B exits if it had
                // been entered.
                Set<Region> regions = new HashSet<Region>(getRegions());
                // remove regions that have been seen
                regions.removeAll(getSeenRegions());

                for (Region region : regions) {
                    ItemList<BeaconDevice> devicesForRegion = getDevicesForRegion(region);
                    devicesForRegion.clear();

                    // Only regions currently marked inside fire onRegionExited, so each entry
                    // yields at most one exit.
                    if (isInRegion(region)) {
                        monitoringListener.onRegionExited(region);
                        setRegionState(region, false);
                    }
                }
            }
        };
    }


    private static BluetoothAdapter.LeScanCallback createRangeCallback(ScanConfig config) {
        final BeaconManager.RangingListener rangingListener = ((BeaconManager.Configuration) config.manager).rangingListener;
        final DeviceEventHandler component = ((BeaconManager.Configuration) config.manager).actionController;

        // Ranging keeps no region state: each sighting adds the beacon if it is new and passes the
        // region's whole list to onBeaconsDiscovered.
        return new BaseBeaconScanner(config) {
            @Override
            protected void onBeaconLost(BeaconDevice beacon) {

            }

            @Override
            protected void onBeaconFound(Region region, BeaconDevice beacon) {
                ItemList<BeaconDevice> devicesForRegion = getDevicesForRegion(region);

                if (devicesForRegion.put(beacon)) {
                    component.onDeviceDiscovered(beacon);
                }

                component.onDeviceUpdated(beacon);

                rangingListener.onBeaconsDiscovered(region, Collections.unmodifiableList(devicesForRegion));
            }
        };
    }

    public static BluetoothAdapter.LeScanCallback createCallback(RunnerType callbackType, ScanConfig config) {
        Preconditions.checkNotNull(callbackType, "Runner type cannot be null");
        Preconditions.checkNotNull(config, "Configuration cannot be null");

        switch (callbackType) {
            case RANGE_CALLBACK:
                return createRangeCallback(config);
            case MONITOR_CALLBACK:
                return createMonitorCallback(config);
            default:
                // Reached only for a RunnerType value other than the two handled above.
                throw new RuntimeException();
        }
    }

    public enum RunnerType {
        RANGE_CALLBACK,
        MONITOR_CALLBACK
    }

    public static final class ScanConfig<T> {

        public final Set<Region> regions;
        public final T manager;
        public final Handler handler;

        private ScanConfig(T manager, Set<Region> regions, Handler handler) {
            // The unmodifiable wrapper stops scanners from changing the configured region set
            // through this field.
            this.regions = Collections.unmodifiableSet(regions);
            this.manager = manager;
            this.handler = handler;
        }

        public static ScanConfigBuilder builder() {
            return new ScanConfigBuilder();
        }

        public static class ScanConfigBuilder<T extends ManagerComponent> {
            private T manager;
            private Handler handler;
            /**
             * addRegions merges into this set, so a region added in several calls appears once.
             */
            private Set<Region> regions = new HashSet<>();

            private ScanConfigBuilder() {
            }

            public ScanConfigBuilder setHandler(Handler handler) {
                this.handler = handler;
                return this;
            }

            public ScanConfigBuilder setManager(T manager) {
                this.manager = manager;
                return this;
            }

            public ScanConfigBuilder addRegions(Collection<Region> regions) {
                this.regions.addAll(regions);
                return this;
            }

            public ScanConfig<T> build() {
                return new ScanConfig<T>(manager, regions, handler);
            }
        }
    }
}
