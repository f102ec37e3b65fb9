package lk.ideahub.dapp.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.atlinkcom.mydeals.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.module.accounts.SignInActivity;
import lk.ideahub.dapp.module.accounts.ValidateOtpActivity;
import lk.ideahub.dapp.module.categories.Categories;
import lk.ideahub.dapp.module.deals.DealsOnPush;
import lk.ideahub.dapp.module.deals.details.DealDetails;
import lk.ideahub.dapp.module.notification.NotificationHistoryActivity;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.PushNotification;

/**
 * Push from the app's start: the token from the InstanceID stand-in reaches the backend stand-in,
 * and a message delivered to the GCM listener (started with the message's extras, as the GCM
 * stand-in delivers it) posts the notification that opens the deals it names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /** The device id the app sends without the phone-state permission. */
    private static final String UID = "1234567890";

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void theTokenReachesTheBackendFromLaunchAndAgainWithTheCustomerAfterSignIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity dashboard = TestApp.launch();
        TestApp.idleUntil(() -> prefs.getBoolean("sentTokenToServer", false), 10_000);
        String token = prefs.getString("gcmTokenForDapp", null);
        assertEquals(token, backend.server.devices().get(UID).token);
        assertNull(backend.server.devices().get(UID).customerId);
        assertEquals(token, app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("|topic|/topics/global", null));

        // Signing in sends the token again with the customer: the service's new start checks again
        // only because the manifest receiver got the global broadcast and stopped the service.
        dashboard.findViewById(R.id.btn_sign_in).performClick();
        Activity signIn = TestApp.start(awaitStart(SignInActivity.class));
        ((EditText) signIn.findViewById(R.id.et_mobile_number)).setText("0771234567");
        signIn.findViewById(R.id.btn_submit).performClick();
        Activity validate = TestApp.start(awaitStart(ValidateOtpActivity.class));
        ((EditText) validate.findViewById(R.id.et_otp)).setText(backend.server.lastOtpFor("+94771234567"));
        validate.findViewById(R.id.btn_nxt).performClick();
        TestApp.start(awaitStart(Categories.class));
        TestApp.idleUntil(() -> "1001".equals(backend.server.devices().get(UID).customerId), 10_000);
        assertEquals(token, backend.server.devices().get(UID).token);

        // A token refresh (the stand-in forgets its token) registers the new one with the customer.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().clear().commit();
        app.startService(new Intent(app, MyInstanceIDListenerService.class));
        TestApp.idleUntil(() -> !token.equals(backend.server.devices().get(UID).token), 10_000);
        assertEquals(prefs.getString("gcmTokenForDapp", null), backend.server.devices().get(UID).token);
        assertEquals("1001", backend.server.devices().get(UID).customerId);

        // With no token kept, enabling push fetches a new one and registers it with the customer too.
        String kept = prefs.getString("gcmTokenForDapp", null);
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().clear().commit();
        prefs.edit().remove("gcmTokenForDapp").commit();
        app.startService(new Intent(app, PushNotificationEnableService.class));
        TestApp.idleUntil(() -> !kept.equals(backend.server.devices().get(UID).token), 10_000);
        assertEquals("1001", backend.server.devices().get(UID).customerId);
    }

    @Test
    public void aMessageShowsANotificationThatOpensTheDealsItNames() throws Exception {
        TestApp.launch();
        deliver("Two deals near you", "[101,102]");
        Notification notification = notification();
        assertEquals("DApp", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two deals near you", notification.extras.getString(Notification.EXTRA_TEXT));

        Activity list = open(notification, DealsOnPush.class);
        assertEquals(Arrays.asList("101 PUSH", "102 PUSH"), rows());
        List<String> shown = TestApp.texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("20% off large pizzas") && shown.contains("Buy one get one coffee"));

        // A message naming one deal goes straight on to that deal's details.
        deliver("Coffee time", "[102]");
        open(notification(), DealsOnPush.class);
        Activity details = TestApp.start(awaitStart(DealDetails.class));
        assertTrue(TestApp.texts(details.getWindow().getDecorView()).contains("Buy one get one coffee"));
    }

    @Test
    public void withPushSwitchedOffInTheHistoryAMessageShowsNoNotification() throws Exception {
        Activity dashboard = TestApp.launch();
        dashboard.findViewById(R.id.tv_notification_count).performClick();
        Activity history = TestApp.start(awaitStart(NotificationHistoryActivity.class));
        history.findViewById(R.id.toggleButtonPush).performClick();
        deliver("Two deals near you", "[101,102]");
        assertNull(notification());

        // Switching it on again registers the device and lets the next message through.
        history.findViewById(R.id.toggleButtonPush).performClick();
        TestApp.idleUntil(() -> prefs.getBoolean("sentTokenToServer", false), 10_000);
        deliver("Two deals near you", "[101,102]");
        assertEquals("Two deals near you", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void theEnablePushPromptClosesWithSuccessWhenRegistrationReports() throws Exception {
        // Nothing in the app starts this prompt, so it is opened as its own screen.
        Activity prompt = TestApp.start(new Intent(app, AlertActivityPushNotification.class));
        prompt.findViewById(R.id.btn_yes).performClick();
        TestApp.idleUntil(prompt::isFinishing, 10_000);
        assertEquals(-13, shadowOf(prompt).getResultCode());
        assertEquals(prefs.getString("gcmTokenForDapp", null), backend.server.devices().get(UID).token);
    }

    /** Delivers a push message as the GCM stand-in does: the listener service started with its data. */
    private void deliver(String message, String dealIds) {
        app.startService(new Intent(app, MyGcmListenerService.class)
                .putExtra("from", "/topics/global").putExtra("message", message).putExtra("dealIdList", dealIds));
        TestApp.idle(50);
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1339);
    }

    /** Taps the notification, starts the dashboard it opens and then the screen that one opens. */
    private Activity open(Notification notification, Class<? extends Activity> next) throws Exception {
        notification.contentIntent.send();
        Intent home = awaitStart(Categories.class);
        TestApp.start(home);
        return TestApp.start(awaitStart(next));
    }

    private List<String> rows() {
        DbHelper db = new DbHelper(app);
        SQLiteDatabase database = db.getReadableDatabase();
        List<String> rows = new ArrayList<>();
        try {
            for (PushNotification row : db.getBeaconNotifications(database)) {
                rows.add(row.getNotificationId() + " " + row.getNotificationType());
            }
        } finally {
            database.close();
        }
        rows.sort(null);
        return rows;
    }

    /** Runs the app until it starts an activity of that type (others it started are passed over). */
    private Intent awaitStart(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        TestApp.idleUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 10_000);
        return found[0];
    }
}
