package com.kontakt.sdk.android.scan;

import android.bluetooth.BluetoothDevice;

import com.kontakt.sdk.core.Proximity;

import java.util.UUID;

public interface Beacon {
    /**
     * @return RSSI value for this beacon
     */
    double getRssi();

    /**
     * @return UUID of the beacon
     */
    UUID getUuid();

    /**
     * @return major value of this beacon
     */
    int getMajor();

    /**
     * @return minor value of this beacon
     */
    int getMinor();

    /**
     * @return Eddystone namespace
     */
    String getNamespace();

    /**
     * @return Eddystone instance id
     */
    int getInstanceId();

    /**
     * @return Eddystone frame byte
     */
    int getFrameByte();

    /**
     * @return {@link android.bluetooth.BluetoothDevice} instance which is the source of this beacon
     */
    BluetoothDevice getDevice();

    /**
     * @return Tx power value for this beacon
     */
    int getTxPower();

    /**
     * @return Approximate distance from the device
     */
    double getDistance();

    /**
     * @return Proximity of this beacon from the device
     */
    Proximity getProximity();

    /**
     * @return Timestamp
     */
    long getTimestamp();

    /**
     * @return Hash computed from the device and its advertising data
     */
    int getHash();
}
