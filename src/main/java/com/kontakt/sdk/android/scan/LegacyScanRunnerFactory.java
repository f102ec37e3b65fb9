/*
 * Builds Runnables that drive pre-Lollipop scanning through BluetoothAdapter.startLeScan and
 * stopLeScan. The active monitor runner starts the scan and notifies the MonitorCallback. The
 * passive one sends the stop request, stops the scan, and calls exitMissingRegions and onStop. The
 * force-scan runner loops through stop, sleep, start and sleep until its thread is interrupted.
 * Each runner takes what it needs from a LegacyRunnerConfig, built with its builder and read when
 * the runner is created.
 */
package com.kontakt.sdk.android.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;

import com.kontakt.sdk.android.config.ForceScanPeriods;
import com.kontakt.sdk.android.manager.BeaconManager;
import com.kontakt.sdk.android.util.Logger;
import com.kontakt.sdk.core.util.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Factory used to create ready to reuse {@link Runnable}s.
 * <p>
 * In legacy mode, scan is started and stopped directly through {@link BluetoothAdapter}.
 */
public final class LegacyScanRunnerFactory {

  public static final String tag = LegacyScanRunnerFactory.class.getSimpleName();

  public enum RunnerType {
    MONITOR_ACTIVE_RUNNER,
    MONITOR_PASSIVE_RUNNER,
    FORCE_SCAN_RUNNER,
  }

  /**
   * Create Runnable used to execute Scan task. Force scan intervals are
   * taken from the chosen {@link ForceScanPeriods}.
   *
   * @param type           {@link com.kontakt.sdk.android.scan.LegacyScanRunnerFactory.RunnerType} type of the {@link Runnable} to be created
   * @param configurations {@link com.kontakt.sdk.android.scan.LegacyScanRunnerFactory.LegacyRunnerConfig}
   *                       LegacyRunnerConfig instance with all dependent objects needed to create Runnable.
   */
  public static Runnable createRunner(RunnerType type, LegacyRunnerConfig configurations) {
    Preconditions.checkNotNull(type, "Runner type cannot be null");
    Preconditions.checkNotNull(configurations, "Configuration cannot be null");

    final Runnable runner;
    switch (type) {
      case MONITOR_ACTIVE_RUNNER:
        runner = createMonitorStartRunner(configurations);
        break;
      case MONITOR_PASSIVE_RUNNER:
        runner = createMonitorStopRunner(configurations);
        break;
      case FORCE_SCAN_RUNNER:
        runner = createForceScanRunner(configurations);
        break;
      default:
        throw new RuntimeException();
    }
    return runner;
  }

  private static Runnable createForceScanRunner(LegacyRunnerConfig configurations) {
    final BluetoothAdapter adapter = configurations.adapter;
    final BluetoothAdapter.LeScanCallback callback = configurations.callback;
    // Periods are read once here, so the config must carry periods for this runner type. Example:
    // passive 2000 ms and active 8000 ms give 10 s cycles, with scanning on for the last 8 s of
    // each.
    final long activePeriod = configurations.periods.getActivePeriod();
    final long passivePeriod = configurations.periods.getPassivePeriod();
    return new Runnable() {
      @Override
      @TargetApi(18)
      public void run() {
        try {
          // With no adapter the runner logs and returns without scanning.
          if (adapter == null) {
            Logger.error(tag,
              "unexpected error occured - BluetoothAdapter is null.");
            return;
          }
          // Each cycle starts by stopping the scan, so one left running is ended before the
          // passive sleep. The loop ends when the interrupt flag is seen at this check, which
          // leads to the stop below. It also ends when a sleep is interrupted, which lands in the
          // catch and stops the scan there.
          while (!Thread.currentThread().isInterrupted()) {
            Logger.debug(tag, ": stopping Scan (force)");
            adapter.stopLeScan(callback);
            Logger.debug(tag, ": Sleep during passive period: ", String.valueOf(passivePeriod));
            TimeUnit.MILLISECONDS.sleep(passivePeriod);
            Logger.debug(tag, ": Starting scan (force)");
            adapter.startLeScan(callback);
            Logger.debug(tag, ": Sleep during active period: " + String.valueOf(activePeriod));
            TimeUnit.MILLISECONDS.sleep(activePeriod);
          }
          adapter.stopLeScan(callback);
          Logger.debug(tag, ": force scan finished");
        } catch (InterruptedException e) {
          adapter.stopLeScan(callback);
          Logger.debug(tag,": force scan interrupted");
        }
      }
    };
  }

  private static Runnable createMonitorStopRunner(LegacyRunnerConfig configurations) {
    final BluetoothAdapter adapter = configurations.adapter;
    // The cast is done when the runner is built, so the config's callback must be a
    // MonitorCallback for both monitor runner types.
    final MonitorCallback monitorCallback = (MonitorCallback) configurations.callback;
    return new Runnable() {
      @Override
      @TargetApi(18)
      public void run() {
        // The stop request goes out first and the scan is stopped next. exitMissingRegions and
        // onStop still run when there is no adapter.
        monitorCallback.sendStopRequest();
        if (adapter != null) {
          adapter.stopLeScan(monitorCallback);
        }
        monitorCallback.exitMissingRegions();
        monitorCallback.onStop();
      }
    };
  }

  private static Runnable createMonitorStartRunner(LegacyRunnerConfig configurations) {
    final BluetoothAdapter adapter = configurations.adapter;
    final MonitorCallback monitorCallback = (MonitorCallback) configurations.callback;
    return new Runnable() {
      @Override
      @TargetApi(18)
      public void run() {
        // Without an adapter nothing happens at all, including the onStart and start-request
        // calls.
        if (adapter != null) {
          adapter.startLeScan(monitorCallback);
          monitorCallback.onStart();
          monitorCallback.sendStartRequest();
        }
      }
    };
  }

  private LegacyScanRunnerFactory() {
  }

  /**
   * Configuration class holding all references needed to create a runner.
   */
  public static final class LegacyRunnerConfig {

    public final BeaconManager.Configuration config;
    public final BluetoothAdapter adapter;
    public final BluetoothAdapter.LeScanCallback callback;
    public final ForceScanPeriods periods;
    public final List<BeaconPredicate<Beacon>> listeners;

    private LegacyRunnerConfig(LegacyRunnerConfigBuilder builder) {
      this.config = builder.config;
      this.adapter = builder.adapter;
      this.callback = builder.callback;
      this.periods = builder.periods;
      // listeners is an unmodifiable view of the builder's list, so entries added to the same
      // builder after build() show through. Fields never set on the builder stay null.
      this.listeners = Collections.unmodifiableList(builder.listeners);
    }

    public static LegacyRunnerConfigBuilder newBuilder() {
      return new LegacyRunnerConfigBuilder();
    }

    public static final class LegacyRunnerConfigBuilder {

      private BeaconManager.Configuration config;
      private BluetoothAdapter adapter;
      private BluetoothAdapter.LeScanCallback callback;
      private ForceScanPeriods periods;
      private List<BeaconPredicate<Beacon>> listeners = new LinkedList<>();

      private LegacyRunnerConfigBuilder() {
      }

      public LegacyRunnerConfigBuilder setCallback(BluetoothAdapter.LeScanCallback callback) {
        this.callback = callback;
        return this;
      }


      public LegacyRunnerConfigBuilder setAdapter(BluetoothAdapter adapter) {
        this.adapter = adapter;
        return this;
      }


      public LegacyRunnerConfigBuilder setPeriods(ForceScanPeriods periods) {
        this.periods = periods;
        return this;
      }


      public LegacyRunnerConfigBuilder setConfig(BeaconManager.Configuration config) {
        this.config = config;
        return this;
      }

      public LegacyRunnerConfigBuilder addListeners(Collection<BeaconPredicate<Beacon>> listeners) {
        this.listeners.addAll(listeners);
        return this;
      }

      public LegacyRunnerConfig build() {
        return new LegacyRunnerConfig(this);
      }
    }
  }
}
