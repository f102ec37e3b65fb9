/*
 * Turns raw BLE advertisements from onLeScan into BeaconDevice objects, assigns each one to a
 * configured Region and hands it to the subclass through onBeaconFound. Device lists for each
 * region live in a concurrent map. A single-thread scheduler removes devices whose last timestamp
 * is older than the inactivity timeout and reports them through onBeaconLost. The constructor
 * initialises the shared BeaconParser and ends by sending the start request to the handler's
 * Messenger. close stops the scheduler, clears the lists and releases the parser.
 */
package com.kontakt.sdk.android.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.kontakt.sdk.android.config.InactivityConfig;
import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;
import com.kontakt.sdk.android.manager.BeaconManager;
import com.kontakt.sdk.android.util.FilterFactory;
import com.kontakt.sdk.android.util.ItemList;
import com.kontakt.sdk.android.util.Logger;
import com.kontakt.sdk.core.Proximity;

import java.io.Closeable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@TargetApi(18)
abstract class BaseBeaconScanner implements BluetoothAdapter.LeScanCallback, Closeable {

  private static final String TAG = BaseBeaconScanner.class.getSimpleName();

  private final Map<Region, ItemList<BeaconDevice>> devicesByRegion = new ConcurrentHashMap<>();
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

  private final DeviceComparator comparator;
  private final Messenger messenger;
  /**
   * Snapshot of the map's key set, taken in the constructor in the map's iteration order.
   * findRegion searches only this list, so regions that getDevicesForRegion adds later are never
   * matched.
   */
  private final List<Region> regions;

  public BaseBeaconScanner(ScanCallbacks.ScanConfig<BeaconManager.Configuration> config) {
    this.addRegions(config.regions);
    this.regions = new LinkedList<>(this.devicesByRegion.keySet());
    BeaconManager.Configuration managerConfig = config.manager;
    this.messenger = new Messenger(config.handler);
    this.comparator = new DeviceComparator(managerConfig.sortDirection);
    List filters = Collections.unmodifiableList(FilterFactory.createFilters(managerConfig.predicates));
    BeaconParser.initialize(managerConfig.estimator, filters);
    this.startStaleDeviceCheck(managerConfig.inactivityConfig);
    this.startScanning();
  }

  private static class DeviceComparator implements Comparator {

    private final int direction;

    private DeviceComparator(BeaconDevice.SortOrder sortDirection) {
      switch (sortDirection) {
        case ASC:
          direction = 1;
          break;
        case DESC:
          direction = -1;
          break;
        default:
          direction = 0;
          break;
      }
    }

    private boolean isSorted() {
      return direction != 0;
    }

    public int compareDevices(BeaconDevice left, BeaconDevice right) {
      // Example: for accuracies 1.2 and 3.5, ASC gives 1 * -1 = -1, so the nearer device comes
      // first. DESC gives 1, so the farther device comes first. With direction 0 every pair
      // compares equal, and isSorted() is false.
      return direction * Double.compare(left.getAccuracy(), right.getAccuracy());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
      return compareDevices((BeaconDevice) lhs, (BeaconDevice) rhs);
    }
  }

  private void startStaleDeviceCheck(final InactivityConfig inactivityConfig) {
    if (inactivityConfig == InactivityConfig.NONE) {
      return;
    }
    final long inactivityTimeout = inactivityConfig.getInactivityTimeout();
    // The check runs at once (delay 0) and then every check period on the scheduler thread, so
    // onBeaconLost is called from that thread. A device is removed only when its age is strictly
    // greater than the timeout: with a 5000 ms timeout and timestamp 10000, it stays at 15000 and
    // goes at 15001.
    scheduler.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        for (List<BeaconDevice> devices : devicesByRegion.values()) {
          for (Iterator<BeaconDevice> iterator = devices.iterator(); iterator.hasNext(); ) {
            BeaconDevice device = iterator.next();
            if (System.currentTimeMillis() - device.getTimestamp() > inactivityTimeout) {
              iterator.remove();
              BeaconParser.setTxPower(device.hashCode());
              onBeaconLost(device);
            }
          }
        }
      }
    }, 0, inactivityConfig.getCheckPeriod(), TimeUnit.MILLISECONDS);
  }

  private void addRegions(Collection<Region> newRegions) {
    for (Region region : newRegions) {
      devicesByRegion.put(region, new ItemList<BeaconDevice>());
    }
  }

  /**
   * Returns the first region in the snapshot that is EVERYWHERE or has equal UUID, major and
   * minor, or null when none match. onLeScan then drops the beacon. A region other than EVERYWHERE
   * needs a non-null UUID.
   */
  protected Region findRegion(Beacon beacon) {
    Region result = null;
    for (Region region : regions) {
      if (region == Region.EVERYWHERE || (region.getUuid().equals(beacon.getUuid())
        && region.getMajor() == beacon.getMajor() && region.getMinor() == beacon.getMinor())) {
        result = region;
        break;
      }
    }
    return result;
  }

  protected abstract void onBeaconLost(BeaconDevice device);

  protected abstract void onBeaconFound(Region region, BeaconDevice beaconDevice);

  protected boolean sendMessage(int what) {
    boolean result = true;
    try {
      messenger.send(Message.obtain(null, what));
    } catch (RemoteException e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  /**
   * Returns the live stored list, not a copy. An unknown region gets a new empty list put into the
   * map, so getRegions then includes it. A known non-empty list is sorted in place when a sort
   * order is set.
   */
  ItemList<BeaconDevice> getDevicesForRegion(Region region) {
    ItemList<BeaconDevice> devices = devicesByRegion.get(region);
    if (devices == null) {
      devices = new ItemList<>();
      devicesByRegion.put(region, devices);
    } else if (!devices.isEmpty() && comparator.isSorted()) {
      Collections.sort(devices, comparator);
    }
    return devices;
  }

  @Override
  public void close() {
    scheduler.shutdown();
    devicesByRegion.clear();
    BeaconParser.release();
  }

  protected void startScanning() {
    sendStartRequest();
  }

  public Set<Region> getRegions() {
    return Collections.unmodifiableSet(this.devicesByRegion.keySet());
  }

  void sendStartRequest() {
    sendMessage(1);
  }

  void sendStopRequest() {
    sendMessage(2);
  }

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    Logger.debug(TAG, ": device discovered ", device.toString());
    // Only records the parser recognises as iBeacon go further. Beacons with UNKNOWN proximity,
    // beacons that fail the filters and beacons with no region are dropped without a message.
    if (BeaconParser.isIBeacon(scanRecord)) {
      try {
        final BeaconParser parser = BeaconParser.getInstance();
        final Beacon beacon = parser.parseBeacon(device,
          rssi, scanRecord);
        Logger.debug(TAG, ": attempting to filter ", device.toString());
        if (beacon.getProximity() == Proximity.UNKNOWN
          || !parser.matchesFilters(beacon)) {
          return;
        }
        final Region beaconRegion = findRegion(beacon);
        if (beaconRegion != null) {
          Logger.debug(TAG + ": beacon found " + device);
          onBeaconFound(beaconRegion, new BeaconDevice(beacon));
        }
      } catch (Exception e) {
        Logger.error(TAG, e.getMessage());
      }
    } else {
      Logger.debug(TAG, ": device found but not recognized as Beacon");
    }
  }
}
