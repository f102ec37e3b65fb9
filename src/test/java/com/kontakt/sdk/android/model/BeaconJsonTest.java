/*
 * Uses Robolectric to check that Beacon.fromJson keeps only one copy of a browser action repeated
 * in the same list.
 */
package com.kontakt.sdk.android.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A beacon read from JSON, as Venue.fromJson reads each of its beacons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconJsonTest {

    @Test
    public void aRepeatedBrowserActionWithoutAProximityIsKeptOnce() throws Exception {
        String action = "{\"id\":\"6b9a2c1e-5d0f-4c3a-9e2b-1f4d7a8c0e31\",\"url\":\"http://deals.example/101\"}";
        // The same action, with the same id and url and no proximity, appears twice, so parsing
        // must leave one entry.
        Beacon beacon = Beacon.fromJson(new JSONObject("{\"browserActions\":[" + action + "," + action + "]}"), false);
        assertEquals(1, beacon.getBrowserActions().size());
    }
}
