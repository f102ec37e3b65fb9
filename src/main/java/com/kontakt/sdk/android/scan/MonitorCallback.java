/*
 * Region-tracking base for monitoring scanners. regionStates starts every configured region as
 * outside (false) and records entries and exits. seenRegions collects the regions that had a
 * sighting in the current cycle, so a subclass can compare it with all regions to decide exits.
 * close clears both after the base scanner closes.
 */
package com.kontakt.sdk.android.scan;

import com.kontakt.sdk.android.device.Region;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract class MonitorCallback extends BaseBeaconScanner {

    private final Set<Region> seenRegions = new HashSet<Region>();
    private final Map<Region, Boolean> regionStates = new HashMap<Region, Boolean>();

    public MonitorCallback(ScanCallbacks.ScanConfig config) {
        super(config);

        initRegionStates(config.regions);
    }

    private void initRegionStates(Set<Region> regions) {
        for (Region region : regions) {
            regionStates.put(region, false);
        }
    }

    abstract void onStart();

    protected void addRegion(Region region) {
        seenRegions.add(region);
    }

    protected void setRegionState(Region region, boolean state) {
        regionStates.put(region, state);
    }

    abstract void onStop();

    /**
     * Expects a region that initRegionStates put into the map from config.regions.
     */
    protected boolean isInRegion(Region region) {
        return regionStates.get(region);
    }

    @Override
    protected void startScanning() {

    }

    @Override
    public void close() {
        super.close();

        seenRegions.clear();
        regionStates.clear();
    }

    protected void clearSeenRegions() {
        seenRegions.clear();
    }

    abstract void exitMissingRegions();

    protected Set<Region> getSeenRegions() {
        return seenRegions;
    }
}
