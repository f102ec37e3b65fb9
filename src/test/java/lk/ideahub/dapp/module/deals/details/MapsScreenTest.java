/*
 * Checks the markers and route that MapsActivity draws on the GoogleMap of its SupportMapFragment.
 * The user's marker comes from the location stored through DbHelper, or from a fixed point when
 * none is stored. The outlet comes from the "DealsMapData" JSON. When the outlet has coordinates,
 * a route fetched from the backend rule's server is drawn as polylines; without them only the
 * user's marker appears.
 */
package lk.ideahub.dapp.module.deals.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.atlinkcom.mydeals.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.GpsLocation;

/** MapsActivity, an entry point of its own (nothing in the app starts it), opened with an outlet under "DealsMapData". */
@RunWith(RobolectricTestRunner.class)
public class MapsScreenTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void showsTheUserAndTheOutletAndDrawsTheDrivingRouteBetweenThem() throws Exception {
        GpsLocation user = new GpsLocation();
        user.setLati("6.9271");
        user.setLongi("79.8612");
        // Storing the location before the screen starts is what puts the first marker here rather
        // than at the fallback point.
        new DbHelper(RuntimeEnvironment.getApplication()).insertLocationInfo(user);

        MapsActivity maps = (MapsActivity) TestApp.start(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("DealsMapData", "{\"outletLat\":\"6.9120\",\"outletLon\":\"79.8500\","
                        + "\"outletName\":\"Pizza House Kollupitiya\",\"outletAddress\":\"120 Galle Road\"}"));
        // The map is read from the fragment the layout declares as R.id.map.
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("You are here", markers.get(0).getTitle());
        assertEquals(new LatLng(6.9271, 79.8612), markers.get(0).getPosition());
        // The outlet name is the marker's title and the address its snippet, joined here with one
        // space.
        assertEquals("Pizza House Kollupitiya 120 Galle Road", markers.get(1).getTitle() + " " + markers.get(1).getSnippet());
        assertEquals(new LatLng(6.9120, 79.8500), markers.get(1).getPosition());
        // The outlet's info window is opened as soon as the screen starts.
        assertTrue(markers.get(1).isInfoWindowShown());

        // The stand-in's route runs along the latitude first, then the longitude; it is drawn a segment at a time.
        TestApp.idleUntil(() -> map.getPolylines().size() == 2, 10_000);
        // The route is taken as the second of the two polylines.
        Polyline route = map.getPolylines().get(1);
        // Four points: the user, a corner at the user's latitude and the outlet's longitude, a
        // third point left unchecked, then the outlet.
        assertEquals(4, route.getPoints().size());
        assertClose(new LatLng(6.9271, 79.8612), route.getPoints().get(0));
        assertClose(new LatLng(6.9271, 79.8500), route.getPoints().get(1));
        // Points are compared within 1e-5 degrees, since the route's coordinates need not equal
        // these doubles exactly.
        assertClose(new LatLng(6.9120, 79.8500), route.getPoints().get(3));
    }

    @Test
    public void anOutletWithoutCoordinatesShowsOnlyTheUserAndNoRoute() throws Exception {
        MapsActivity maps = (MapsActivity) TestApp.start(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("DealsMapData", "{\"outletName\":\"Pizza House Kollupitiya\"}"));
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // No route is requested, so there is nothing to wait for; a fixed idle comes before
        // checking that nothing was added.
        TestApp.idle(500);

        assertEquals(1, map.getMarkers().size());
        assertEquals("You are here", map.getMarkers().get(0).getTitle());
        // With no stored location the user stands at the app's default point.
        assertEquals(new LatLng(6.918438, 79.863104), map.getMarkers().get(0).getPosition());
        assertEquals(0, map.getPolylines().size());
    }

    private static void assertClose(LatLng expected, LatLng actual) {
        // Latitude and longitude are checked separately, each within the same tolerance.
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }
}
