/*
 * Builds Runnables that drive Lollipop scanning through BluetoothLeScanner for the same three
 * runner types as the legacy factory. Monitor runners start or stop the scan with the configured
 * filters and settings and call the ScanMonitorCallback hooks in a fixed order. The force-scan
 * runner alternates passive and active periods until its thread is interrupted. Scanner, callback,
 * settings, filters and periods are taken from a LollipopRunnerConfig when the runner is created.
 */
package com.kontakt.sdk.android.scan;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.kontakt.sdk.android.config.ForceScanPeriods;
import com.kontakt.sdk.android.manager.BeaconManager;
import com.kontakt.sdk.android.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Factory used to create ready to reuse {@link Runnable}s.
 * <p>
 * In Lollipop mode scan is started and stopped through {@link BluetoothLeScanner}.
 */
public final class LollipopScanRunnerFactory {

  private static final String tag = LollipopScanRunnerFactory.class.getSimpleName();

  /**
   * Neither argument is checked first. A null type throws a NullPointerException at the switch, as
   * any switch on a null enum does.
   */
  public static Runnable createRunner(LegacyScanRunnerFactory.RunnerType type, LollipopRunnerConfig configuration) {
    final Runnable runner;
    switch (type) {
      case MONITOR_ACTIVE_RUNNER:
        runner = createMonitorStartRunner(configuration);
        break;
      case MONITOR_PASSIVE_RUNNER:
        runner = createMonitorStopRunner(configuration);
        break;
      case FORCE_SCAN_RUNNER:
        runner = createForceScanRunner(configuration);
        break;
      default:
        throw new RuntimeException();
    }
    return runner;
  }

  private static Runnable createMonitorStopRunner(LollipopRunnerConfig configuration) {
    final BluetoothLeScanner scanner = configuration.scanner;
    // The cast happens at build time, so monitor runners need a ScanMonitorCallback in the config.
    // The scanner is used as given and must be set.
    final ScanMonitorCallback callback = (ScanMonitorCallback) configuration.callback;

    return new Runnable() {
      @TargetApi(21)
      @Override
      public void run() {
        // This follows the legacy passive runner's order: stop request, scan stop,
        // exitMissingRegions through updateState, then onStop through onMonitorStopped.
        Logger.debug(tag, ": notify scan stopped");
        callback.notifyScanStopped();
        Logger.debug(tag, ": stopping scan");
        scanner.stopScan(callback);
        Logger.debug(tag, ": update state");
        callback.updateState();
        Logger.debug(tag, ": on monitor stopped");
        callback.onMonitorStopped();
      }
    };
  }

  private static Runnable createMonitorStartRunner(LollipopRunnerConfig configuration) {
    final BluetoothLeScanner scanner = configuration.scanner;
    final ScanMonitorCallback callback = (ScanMonitorCallback) configuration.callback;
    final ScanSettings settings = configuration.settings;
    // Without predicates the list goes to the OS as null, as BluetoothLeScanner.startScan(callback)
    // passes it when there are no filters.
    final List<ScanFilter> filters = configuration.filters.isEmpty() ? null : configuration.filters;
    return new Runnable() {
      @TargetApi(21)
      @Override
      public void run() {
        // The scan is started before onStart and the start request are sent, matching the legacy
        // active runner.
        Logger.debug(tag, ": start Scan");
        scanner.startScan(filters, settings, callback);
        Logger.debug(tag, ": on Monitor started");
        callback.onMonitorStarted();
        Logger.debug(tag, ": notify scan started");
        callback.notifyScanStarted();
      }
    };
  }

  private static Runnable createForceScanRunner(LollipopRunnerConfig configuration) {
    final BluetoothLeScanner scanner = configuration.scanner;
    final ScanCallback callback = configuration.callback;
    final ScanSettings settings = configuration.settings;
    // Without predicates the list goes to the OS as null, as BluetoothLeScanner.startScan(callback)
    // passes it when there are no filters.
    final List<ScanFilter> filters = configuration.filters.isEmpty() ? null : configuration.filters;
    // Periods are read once when the runner is built. Example: passive 3000 ms and active 5000 ms
    // give an 8 s cycle, with the scan stopped for the first 3 s.
    final long activePeriod = configuration.periods.getActivePeriod();
    final long passivePeriod = configuration.periods.getPassivePeriod();
    return new Runnable() {
      @TargetApi(21)
      @Override
      public void run() {
        try {
          if (scanner == null) {
            Logger.error(tag,
              ": unexpected error occured - Bluetooth Scanner is null");
            return;
          }
          // Each cycle stops the scan before the passive sleep. The loop exits when the interrupt
          // flag is seen at this check or when a sleep is interrupted, and both paths end with the
          // scan stopped.
          while (!Thread.currentThread().isInterrupted()) {
            Logger.debug(tag, ": stopping Scan (force)");
            scanner.stopScan(callback);
            Logger.debug(tag, ": Sleep during passive period: ", String.valueOf(passivePeriod));
            TimeUnit.MILLISECONDS.sleep(passivePeriod);
            Logger.debug(tag, ": Starting scan (force)");
            scanner.startScan(filters, settings, callback);
            Logger.debug(tag, ": Sleep during active period: ", String.valueOf(activePeriod));
            TimeUnit.MILLISECONDS.sleep(activePeriod);
          }
          scanner.stopScan(callback);
          Logger.debug(tag, ": force scan finished");
        } catch (InterruptedException e) {
          scanner.stopScan(callback);
          Logger.debug(tag, ": force scan interrupted");
          // The interrupted sleep cleared the thread's flag when it threw. Setting it again lets
          // code further up the same thread, such as an executor, see the interruption.
          Thread.currentThread().interrupt();
        }
      }
    };
  }

  private LollipopScanRunnerFactory() {
  }

  public static final class LollipopRunnerConfig {

    public final BeaconManager.Configuration config;
    public final BluetoothLeScanner scanner;
    public final ForceScanPeriods periods;
    public final ScanSettings settings;
    public final ScanCallback callback;
    public final List<ScanFilter> filters;

    private LollipopRunnerConfig(LollipopRunnerConfigBuilder builder) {
      this.config = builder.config;
      this.scanner = builder.scanner;
      this.callback = builder.callback;
      this.periods = builder.periods;
      // filters is an unmodifiable view of the builder's list, so filters added to the same
      // builder after build() show through. Scanner, settings and periods stay null unless set.
      this.filters = Collections.unmodifiableList(builder.filters);
      this.settings = builder.settings;
    }

    public static LollipopRunnerConfigBuilder newBuilder() {
      return new LollipopRunnerConfigBuilder();
    }

    public static class LollipopRunnerConfigBuilder {

      private BluetoothLeScanner scanner;
      private ScanCallback callback;
      private ScanSettings settings;
      private BeaconManager.Configuration config;
      private ForceScanPeriods periods;
      private List<ScanFilter> filters = new ArrayList<>();

      private LollipopRunnerConfigBuilder() {
      }

      public LollipopRunnerConfigBuilder setScanner(BluetoothLeScanner scanner) {
        this.scanner = scanner;
        return this;
      }

      public LollipopRunnerConfigBuilder setCallback(ScanCallback callback) {
        this.callback = callback;
        return this;
      }

      public LollipopRunnerConfigBuilder setSettings(ScanSettings settings) {
        this.settings = settings;
        return this;
      }


      public LollipopRunnerConfigBuilder setPeriods(ForceScanPeriods periods) {
        this.periods = periods;
        return this;
      }


      public LollipopRunnerConfigBuilder setConfig(BeaconManager.Configuration config) {
        this.config = config;
        return this;
      }

      public LollipopRunnerConfigBuilder addFilters(Collection<ScanFilter> filters){
        this.filters.addAll(filters);
        return this;
      }

      public LollipopRunnerConfig build() {
        return new LollipopRunnerConfig(this);
      }
    }
  }
}
