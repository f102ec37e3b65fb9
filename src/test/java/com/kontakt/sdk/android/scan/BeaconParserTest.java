/*
 * Runs a real iBeacon advertisement through BeaconParser's static entry points. It then checks the
 * parsed Beacon, the BeaconDevice that wraps it, that two sightings of one beacon are equal, and
 * that the device survives a Parcel round trip. BeaconParser keeps static state: initialize must
 * run before getInstance is used, and release after each test resets it.
 */
package com.kontakt.sdk.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.util.Estimators;
import com.kontakt.sdk.core.Proximity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.UUID;

/**
 * Parses a real iBeacon advertisement as the scan callbacks do and checks what a BeaconDevice
 * made from it carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconParserTest {

    /**
     * The same sixteen bytes follow the 0x02 0x15 prefix in RECORD, so the parsed UUID must equal
     * this constant.
     */
    private static final UUID BEACON_UUID = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    /**
     * Flags, then Apple's (0x004C) manufacturer data: 0x02 0x15, the proximity UUID, major 1,
     * minor 42 and a measured power of -59 dBm.
     */
    private static final byte[] RECORD = {
            0x02, 0x01, 0x06,
            0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
            (byte) 0xF7, (byte) 0x82, 0x6D, (byte) 0xA6, 0x4F, (byte) 0xA2, 0x4E, (byte) 0x98,
            (byte) 0x80, 0x24, (byte) 0xBC, 0x5B, 0x71, (byte) 0xE0, (byte) 0x89, 0x3E,
            0x00, 0x01,
            0x00, 0x2A,
            (byte) 0xC5
    };

    /**
     * Runs even when an assertion fails, so the static parser never carries over into another
     * test.
     */
    @After
    public void release() {
        BeaconParser.release();
    }

    @Test
    public void anIBeaconAdvertisementGivesItsIdentityAndDistance() {
        // With an empty predicate list, matchesFilters below still accepts the beacon.
        BeaconParser.initialize(Estimators.create(), Collections.<BeaconPredicate<Beacon>>emptyList());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

        assertTrue(BeaconParser.isIBeacon(RECORD));
        // A record holding only the flags structure has no Apple manufacturer data and is refused.
        assertFalse(BeaconParser.isIBeacon(new byte[]{0x02, 0x01, 0x06}));

        // The RSSI of -59 equals the record's measured power, which is what puts the distance near
        // one metre.
        Beacon beacon = BeaconParser.getInstance().parseBeacon(device, -59, RECORD);
        assertEquals(BEACON_UUID, beacon.getUuid());
        assertEquals(1, beacon.getMajor());
        assertEquals(42, beacon.getMinor());
        assertEquals(-59, beacon.getTxPower());
        // An iBeacon carries no namespace, so that field stays null.
        assertNull(beacon.getNamespace());
        // The signal at the measured power is about one metre away.
        assertEquals(1.01, beacon.getDistance(), 0.01);
        assertEquals(Proximity.NEAR, beacon.getProximity());
        assertTrue(BeaconParser.getInstance().matchesFilters(beacon));

        BeaconDevice sighting = new BeaconDevice(beacon);
        assertEquals(BEACON_UUID, sighting.getProximityUUID());
        assertEquals("00:11:22:33:44:55", sighting.getAddress());
        assertEquals(1.01, sighting.getAccuracy(), 0.01);

        // A later, nearer sighting of the same beacon is the same beacon.
        BeaconDevice nearer = new BeaconDevice(BeaconParser.getInstance().parseBeacon(device, -40, RECORD));
        assertEquals(sighting, nearer);
        assertEquals(sighting.hashCode(), nearer.hashCode());
        assertTrue(nearer.getAccuracy() < 0.1);

        Parcel parcel = Parcel.obtain();
        sighting.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from the start of what was written.
        parcel.setDataPosition(0);
        BeaconDevice copy = BeaconDevice.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(sighting, copy);
        assertEquals(42, copy.getMinor());
        // The delta of 0.0 requires the accuracy to come back from the parcel unchanged.
        assertEquals(sighting.getAccuracy(), copy.getAccuracy(), 0.0);
    }
}
