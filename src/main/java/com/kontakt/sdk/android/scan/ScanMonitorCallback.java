/*
 * Forwards the monitor runners' lifecycle calls to the wrapped MonitorCallback: start, stop, the
 * start and stop requests, and updateState to exitMissingRegions.
 */
package com.kontakt.sdk.android.scan;

public abstract class ScanMonitorCallback extends LeScanCallbackAdapter<MonitorCallback> {

  ScanMonitorCallback(MonitorCallback callback) {
    super(callback);
  }

  void onMonitorStarted() {
    callback.onStart();
  }

  void onMonitorStopped() {
    callback.onStop();
  }

  void notifyScanStarted() {
    callback.sendStartRequest();
  }

  void notifyScanStopped() {
    callback.sendStopRequest();
  }

  void updateState() {
    callback.exitMissingRegions();
  }
}
