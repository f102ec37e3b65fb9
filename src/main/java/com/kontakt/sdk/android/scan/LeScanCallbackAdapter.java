/*
 * Adapts the API 21 ScanCallback to a wrapped legacy LeScanCallback. Each accepted ScanResult is
 * unpacked into device, RSSI and raw record bytes and passed to onLeScan, and close is forwarded
 * to the wrapped callback.
 */
package com.kontakt.sdk.android.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.util.Log;

import com.kontakt.sdk.core.util.Preconditions;

import java.io.Closeable;
import java.io.IOException;

@TargetApi(21)
public abstract class LeScanCallbackAdapter<T extends BluetoothAdapter.LeScanCallback> extends ScanCallback implements Closeable {

  private static final String logTag = LeScanCallbackAdapter.class.getSimpleName();
  protected final T callback;

  LeScanCallbackAdapter(T callback) {
    Preconditions.checkNotNull(callback, "Wrapped scan callback is null");
    this.callback = callback;
  }

  @Override
  public void close() throws IOException {
    // The wrapped callback must also implement Closeable. Otherwise the cast fails, and an
    // AssertionError naming its class is thrown instead.
    try {
      ((Closeable) callback).close();
    } catch (ClassCastException e) {
      throw new AssertionError(
        String.format("%s does not implement Closeable",
          callback.getClass().getSimpleName()));
    }
  }

  @Override
  public void onScanFailed(int errorCode) {
    // Failures are only logged at debug level; nothing is retried or passed on to the wrapped
    // callback.
    switch (errorCode) {
      case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
        Log.d(logTag, "Scan failed - application already started");
        break;
      case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
        Log.d(logTag, "Scan failed - application registration failed");
        break;
      case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
        Log.d(logTag, "Scan failed - feature unsupported");
        break;
      case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
        Log.d(logTag, "Scan failed - internal error");
        break;
      default:
        Log.d(logTag, "Scan failed - error code = " + errorCode);
        break;
    }
  }

  @Override
  public void onScanResult(int callbackType, ScanResult result) {
    // Only CALLBACK_TYPE_ALL_MATCHES results are forwarded, and a result without a scan record is
    // dropped.
    if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
      ScanRecord scanRecord = result.getScanRecord();
      if (scanRecord != null) {
        callback.onLeScan(result.getDevice(), result.getRssi(), scanRecord.getBytes());
      }
    }
  }
}
