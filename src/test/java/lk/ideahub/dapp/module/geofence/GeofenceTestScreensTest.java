/*
 * Opens the two geofence test screens directly with Robolectric, because no other screen starts
 * them. The map test adds a marker, drags it, sets a radius and a name, and saves it. It then
 * sends a location fix through the LocationManager shadow and expects a geofencing enter intent
 * for GeoFenceIntentService. The second test stores a device location in DbHelper and opens
 * TestMe. It then waits for that screen's timer to fetch the nearby fences from the rule's backend
 * and record where the update was made.
 */
package lk.ideahub.dapp.module.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.atlinkcom.mydeals.R;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.GpsLocation;

/** The first commit's two geofence test screens, each opened on its own as nothing starts them. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTestScreensTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMapScreenSavesADraggedGeofenceThatAMoveIntoFires() {
        // The permission is granted before the screen is built, so its setup already finds
        // location allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivityTest screen = Robolectric.buildActivity(MapsActivityTest.class).setup().get();
        GoogleMap map = ((CustomMapView) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        screen.findViewById(R.id.button_add).performClick();
        Marker marker = map.getMarkers().get(0);
        screen.onMarkerDragEnd(marker);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.option_lay2).getVisibility());
        SeekBar radius = screen.findViewById(R.id.seekBar);
        radius.setProgress(300);
        // setProgress alone does not end a drag, so the listener's stop callback is called by hand
        // to make the screen take 300 as the chosen radius.
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        ((EditText) screen.findViewById(R.id.editTextGfName)).setText("Home");
        screen.findViewById(R.id.btn_save_gf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());

        Location inside = new Location(LocationManager.GPS_PROVIDER);
        // Adding 0.001 degrees of latitude moves the fix about 111 m north of the saved marker.
        inside.setLatitude(marker.getPosition().latitude + 0.001);
        inside.setLongitude(marker.getPosition().longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(inside);
        shadowOf(Looper.getMainLooper()).idle();

        // The geofence enter is delivered as a started service, so the shadow's started-service
        // queue is read instead of a broadcast.
        Intent fired = shadowOf(app).getNextStartedService();
        assertEquals(GeoFenceIntentService.class.getName(), fired.getComponent().getClassName());
        GeofencingEvent event = GeofencingEvent.fromIntent(fired);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, event.getGeofenceTransition());
        // The request id begins with the typed name "Home" followed by a space, so only that
        // prefix is checked.
        assertTrue(event.getTriggeringGeofences().get(0).getRequestId().startsWith("Home "));
    }

    @Test
    public void theTestScreenDownloadsTheGeofencesNearTheStoredLocation() {
        GpsLocation location = new GpsLocation();
        location.setLati("6.9150");
        location.setLongi("79.8500");
        new DbHelper(app).insertLocationInfo(location);

        Robolectric.buildActivity(TestMe.class).setup();
        // Its first check comes from a timer, 10 s after the screen opens.
        TestApp.idleUntil(() -> geofenceIds().size() == 2, 20_000);

        assertEquals("[401, 402]", geofenceIds().toString());
        assertEquals("6.9150", PreferenceManager.getDefaultSharedPreferences(app).getString("lstGfUpdateLat", null));
    }

    private List<String> geofenceIds() {
        List<String> ids = new ArrayList<>();
        // Fully qualified because the Play Services Geofence is imported under the same simple
        // name.
        for (lk.ideahub.dapp.module.geofence.Geofence geofence : new DbHelper(app).getGeofences()) {
            ids.add(geofence.getGeofenceId());
        }
        return ids;
    }
}
