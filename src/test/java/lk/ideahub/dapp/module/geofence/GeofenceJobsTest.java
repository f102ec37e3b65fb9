package lk.ideahub.dapp.module.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.notification.NotificationActivity;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.PushNotification;

/**
 * The location jobs from the app's start: with location granted, the dashboard starts the location
 * service, whose fixes (set through Robolectric's location shadow) are stored and bring the
 * geofences near the device from the backend stand-in; the geofencing stand-in then turns a move
 * into a fence into the fence's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    private static final String PIZZA = "You are near Pizza House: 20% off large pizzas today!";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launchWithLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestApp.launch();
        TestApp.idle(100);
    }

    @Test
    public void movingIntoAKnownGeofenceStoresAndShowsItsNotification() throws Exception {
        enterPizzaHouse();

        assertEquals(Arrays.asList("601 GEOFENCE PROMINENT"), rows());
        Intent popup = TestApp.lastStarted(NotificationActivity.class);
        assertEquals(PIZZA, popup.getStringExtra("CAPTION"));
        assertEquals(PIZZA, shadowOf(notifications()).getNotification(1338).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(TestApp.texts(TestApp.start(popup).getWindow().getDecorView()).contains(PIZZA));
    }

    @Test
    public void aMoveOfMoreThan1000mDownloadsTheGeofencesAgain() throws Exception {
        fix(6.9150, 79.8500);
        TestApp.idleUntil(() -> geofenceIds().size() == 2, 10_000);
        assertEquals(Arrays.asList("401", "402"), geofenceIds());

        // 800 m on: the fix is stored, the fences stay those of the first point.
        fix(6.9222, 79.8500);
        TestApp.idle(300);
        assertEquals("6.9222", new DbHelper(app).getLocationInfo().getLati());
        assertEquals("6.915", prefs().getString("lstGfUpdateLat", null));

        // In Kandy, 95 km on, the backend knows no fence near: the table is replaced by none.
        fix(7.2936, 80.6413);
        TestApp.idleUntil(() -> "7.2936".equals(prefs().getString("lstGfUpdateLat", null)), 10_000);
        assertEquals("80.6413", prefs().getString("lstGfUpdateLon", null));
        assertTrue(geofenceIds().isEmpty());
    }

    @Test
    public void enteringAgainInsideTheRefreshTimeoutShowsNothingNew() throws Exception {
        enterPizzaHouse();
        TestApp.lastStarted(NotificationActivity.class);
        notifications().cancelAll();
        List<String> answered = new CopyOnWriteArrayList<>();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("/dapp/geofences/notifications")) {
                answered.add(request.getUrl());
            }
        });

        // Out (fence 401 has nothing for an exit) and in again, well inside its 30 minutes.
        fix(6.9150, 79.8500);
        TestApp.idleUntil(() -> answered.size() == 1, 10_000);
        fix(6.9120, 79.8485);
        TestApp.idleUntil(() -> answered.size() == 2, 10_000);

        assertEquals(Arrays.asList("601 GEOFENCE PROMINENT"), rows());
        assertNull(TestApp.lastStarted(NotificationActivity.class));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** Starts 330 m north of fence 401 (Pizza House, 200 m; outside 402 too), then moves into 401 only. */
    private void enterPizzaHouse() {
        fix(6.9150, 79.8500);
        TestApp.idleUntil(() -> geofenceIds().size() == 2, 10_000);
        fix(6.9120, 79.8485);
        TestApp.idleUntil(() -> !rows().isEmpty(), 10_000);
    }

    /** A GPS fix, 11 s after the last one: the fused request asks for one each 10 s. */
    private void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<String> geofenceIds() {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : new DbHelper(app).getGeofences()) {
            ids.add(geofence.getGeofenceId());
        }
        return ids;
    }

    private List<String> rows() {
        DbHelper db = new DbHelper(app);
        SQLiteDatabase database = db.getReadableDatabase();
        List<String> rows = new ArrayList<>();
        try {
            for (PushNotification row : db.getBeaconNotifications(database)) {
                rows.add(row.getNotificationId() + " " + row.getNotificationType() + " " + row.getType());
            }
        } finally {
            database.close();
        }
        return rows;
    }
}
