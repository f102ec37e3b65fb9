package com.kontakt.sdk.android.manager;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.kontakt.sdk.android.config.ForceScanPeriods;
import com.kontakt.sdk.android.device.Region;
import com.kontakt.sdk.android.scan.LegacyScanRunnerFactory;
import com.kontakt.sdk.android.scan.LollipopScanRunnerFactory;
import com.kontakt.sdk.android.scan.ScanCallbackWrappers;
import com.kontakt.sdk.android.scan.ScanCallbacks;
import com.kontakt.sdk.android.scan.ScanMonitorCallback;
import com.kontakt.sdk.android.util.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;

/**
 * The service that scans for beacons. BeaconManager binds it in the same process, hands it its
 * configuration and talks to it through messages on its handler: 5 starts monitoring the regions
 * in obj, 4 and 6 stop the scan, 7 says the client is leaving. The scan callbacks send 1 when a
 * scan window opens and 2 when it closes.
 * <p>
 * Monitoring alternates scan windows and pauses (the configuration's ScanIntervals) through a
 * ScanScheduler. From API 21 the scan runs on BluetoothLeScanner, with the OS scan filters made
 * from the configured predicates; below that on BluetoothAdapter.startLeScan. What the scan finds
 * goes to the configuration's MonitoringListener through the callback ScanCallbacks builds.
 */
public class BeaconService extends Service {

    private static final String TAG = BeaconService.class.getSimpleName();

    public enum State {
        IDLE,
        MONITORING,
        RANGING
    }

    /**
     * Local binder: the client runs in the same process and gets this service itself.
     */
    public class ServiceBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }

    private final IBinder binder = new ServiceBinder();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    };

    private BeaconManager.Configuration configuration;

    /**
     * The running monitoring, or null.
     */
    private Monitor monitor;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    /**
     * Takes effect with the next start of monitoring.
     */
    public void setConfiguration(BeaconManager.Configuration configuration) {
        this.configuration = configuration;
    }

    public Handler getHandler() {
        return handler;
    }

    @SuppressWarnings("unchecked")
    private void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.debug(TAG, ": scan window started");
                break;
            case 2:
                Logger.debug(TAG, ": scan window stopped");
                break;
            case 5:
                startMonitoring((Set<Region>) msg.obj);
                break;
            case 4:
            case 6:
            case 7:
                stopScan();
                break;
            default:
                Logger.debug(TAG, ": unknown message ", String.valueOf(msg.what));
                break;
        }
    }

    private void startMonitoring(Set<Region> regions) {
        stopScan();
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null) {
            Logger.error(TAG, ": this device has no Bluetooth adapter");
            return;
        }
        ScanCallbacks.ScanConfig scanConfig = ScanCallbacks.ScanConfig.builder()
                .setManager(configuration)
                .setHandler(handler)
                .addRegions(regions)
                .build();
        BluetoothAdapter.LeScanCallback callback =
                ScanCallbacks.createCallback(ScanCallbacks.RunnerType.MONITOR_CALLBACK, scanConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            monitor = createLollipopMonitor(adapter, callback);
        } else {
            monitor = createLegacyMonitor(adapter, callback);
        }
        if (monitor != null) {
            Logger.debug(TAG, ": monitoring ", regions.toString());
            monitor.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Monitor createLollipopMonitor(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        ScanMonitorCallback monitorCallback = ScanCallbackWrappers.toMonitorCallback(callback);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // The adapter has no scanner while Bluetooth is off.
            Logger.error(TAG, ": Bluetooth LE scanner not available");
            close(monitorCallback);
            return null;
        }
        LollipopScanRunnerFactory.LollipopRunnerConfig runnerConfig = LollipopScanRunnerFactory.LollipopRunnerConfig.newBuilder()
                .setConfig(configuration)
                .setScanner(scanner)
                .setCallback(monitorCallback)
                .setSettings(new ScanSettings.Builder().setScanMode(configuration.limit).build())
                .setPeriods(configuration.forceScanPeriods)
                .addFilters(ScanFilterFactory.toScanFilters(configuration.predicates))
                .build();
        return new Monitor(
                LollipopScanRunnerFactory.createRunner(LegacyScanRunnerFactory.RunnerType.MONITOR_ACTIVE_RUNNER, runnerConfig),
                LollipopScanRunnerFactory.createRunner(LegacyScanRunnerFactory.RunnerType.MONITOR_PASSIVE_RUNNER, runnerConfig),
                LollipopScanRunnerFactory.createRunner(LegacyScanRunnerFactory.RunnerType.FORCE_SCAN_RUNNER, runnerConfig),
                monitorCallback);
    }

    private Monitor createLegacyMonitor(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        LegacyScanRunnerFactory.LegacyRunnerConfig runnerConfig = LegacyScanRunnerFactory.LegacyRunnerConfig.newBuilder()
                .setConfig(configuration)
                .setAdapter(adapter)
                .setCallback(callback)
                .setPeriods(configuration.forceScanPeriods)
                .addListeners(configuration.predicates)
                .build();
        return new Monitor(
                LegacyScanRunnerFactory.createRunner(LegacyScanRunnerFactory.RunnerType.MONITOR_ACTIVE_RUNNER, runnerConfig),
                LegacyScanRunnerFactory.createRunner(LegacyScanRunnerFactory.RunnerType.MONITOR_PASSIVE_RUNNER, runnerConfig),
                LegacyScanRunnerFactory.createRunner(LegacyScanRunnerFactory.RunnerType.FORCE_SCAN_RUNNER, runnerConfig),
                (Closeable) callback);
    }

    private void stopScan() {
        if (monitor != null) {
            monitor.close();
            monitor = null;
        }
    }

    private static void close(Closeable callback) {
        try {
            callback.close();
        } catch (IOException e) {
            Logger.error(TAG + ": closing the scan callback failed", e);
        }
    }

    /**
     * One monitoring: the scheduler opens a scan window (the start runner, then the force scan
     * thread when force scan periods are set) and closes it again (the force scan thread, then
     * the stop runner). Both run on the scheduler's thread; close() ends the scheduler, closes an
     * open window and releases the callback.
     */
    private final class Monitor {
        private final Runnable startRunner;
        private final Runnable stopRunner;
        private final ScanThread forceScan;
        private final Closeable callback;
        private final ScanScheduler scheduler;
        private boolean running = true;
        private boolean scanning;

        private Monitor(Runnable startRunner, Runnable stopRunner, Runnable forceScanRunner, Closeable callback) {
            this.startRunner = startRunner;
            this.stopRunner = stopRunner;
            this.forceScan = configuration.forceScanPeriods != ForceScanPeriods.NONE
                    ? ScanThread.create(forceScanRunner) : null;
            this.callback = callback;
            this.scheduler = new ScanScheduler.Builder()
                    .setTiming(configuration.scanIntervals)
                    .setOnStart(new Runnable() {
                        @Override
                        public void run() {
                            openWindow();
                        }
                    })
                    .setOnStop(new Runnable() {
                        @Override
                        public void run() {
                            closeWindow();
                        }
                    })
                    .build();
        }

        void start() {
            scheduler.start();
        }

        private synchronized void openWindow() {
            if (running && !scanning) {
                startRunner.run();
                scanning = true;
                if (forceScan != null) {
                    forceScan.start();
                }
            }
        }

        private synchronized void closeWindow() {
            if (scanning) {
                if (forceScan != null) {
                    forceScan.stop();
                }
                stopRunner.run();
                scanning = false;
            }
        }

        synchronized void close() {
            running = false;
            scheduler.stop();
            closeWindow();
            if (forceScan != null) {
                forceScan.cancel();
            }
            BeaconService.close(callback);
        }
    }
}
