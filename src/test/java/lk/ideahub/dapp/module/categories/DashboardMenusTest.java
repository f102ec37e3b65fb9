/*
 * Exercises the dashboard (Categories) after a launch. It covers drawer entries with and without a
 * customer, the notification badge read from the local database, the share action's permission and
 * chooser, the new-version prompt after a backend restart on changed seed data, and the Bluetooth,
 * permission and GPS prompts made at start. launched waits until the search field has its adapter,
 * and started drains and names the screens the dashboard opened. Each test therefore clears the
 * start-up intents first and then checks only what its own actions caused.
 */
package lk.ideahub.dapp.module.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;
import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.push.PushTableUpdater;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.MsisdnCheck;
import lk.ideahub.framework.android.model.PushNotification;

/** The dashboard's drawer, toolbar and badge, the new-version prompt and the checks made at start. */
@RunWith(RobolectricTestRunner.class)
public class DashboardMenusTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    /**
     * Holds the changed seed file for the version test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerOpensAboutAndMyVouchersBehindSignIn() throws Exception {
        Categories dashboard = launched();
        // Empties the start-up intents, so the next list holds only the two drawer actions.
        started(dashboard);
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.menu_action_my_vouchers, 0);
        drawer.getMenu().performIdentifierAction(R.id.menu_action_about_us, 0);
        // Without a customer, My vouchers opens the sign-in alert, while About opens directly.
        assertEquals(Arrays.asList("AlertActivitySignIn", "AboutActivity"), started(dashboard));

        // Signed in as the OTP screen stores it, owning one voucher bought and paid at the backend.
        Customer customer = new Customer();
        customer.setCustomerId("1001");
        customer.setFirstName("Nimal");
        customer.setLastName("Perera");
        customer.setPhone1("+94771234567");
        DappUtils.saveCustomerData(dashboard, new Gson().toJson(customer));
        // Reserves, marks paid and purchases a voucher through the backend API directly, so the
        // app's My vouchers request finds one owned by +94771234567.
        String reserveId = post("/vouchers/1.0/voucher/reserve", "{voucherPackId:'201',paymentOption:'1'}").get("reserveId").getAsString();
        backend.server.markPaid(reserveId);
        post("/vouchers/1.0/voucher/purchase", "{reserveId:'" + reserveId + "',voucherPackId:'201',buyerMSISDN:'+94771234567'}");
        drawer.getMenu().performIdentifierAction(R.id.menu_action_my_vouchers, 0);
        // The vouchers screen may start some time after the click, so the test waits until an
        // intent is queued before following it.
        TestApp.idleUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null, 10_000);
        Activity vouchers = TestApp.follow(dashboard);
        assertEquals("PurchasedVouchersActivity", vouchers.getClass().getSimpleName());
        // The purchased pack's caption appears among the screen's texts.
        assertTrue(TestApp.texts(vouchers.getWindow().getDecorView()).contains("Pizza House Rs 1,000 voucher"));
    }

    @Test
    public void badgeCountsUnreadNotificationsAndOpensTheHistory() throws Exception {
        DbHelper dbHelper = new DbHelper(app);
        // Rows are written in one transaction, committed before the dashboard reads them.
        SQLiteDatabase db = dbHelper.beginTransaction();
        store(dbHelper, db, "101", "F");
        store(dbHelper, db, "102", "F");
        // Two unviewed rows (F) and one viewed row (T) make the badge read 2.
        store(dbHelper, db, "111", "T");
        dbHelper.markTransactionSuccessful(db);
        dbHelper.endTransaction(db);

        Categories dashboard = launched();
        started(dashboard);
        TextView badge = dashboard.findViewById(R.id.tv_notification_count);
        assertEquals("2", badge.getText().toString());
        badge.performClick();
        Activity history = TestApp.follow(dashboard);
        assertEquals("NotificationHistoryActivity", history.getClass().getSimpleName());
        // Opening the history marks the stored rows viewed, so the unread count drops to 0.
        assertEquals(0, dbHelper.getUnreadNotificationCount());
    }

    @Test
    public void shareAppAsksForContactsThenOffersAChooser() throws Exception {
        Categories dashboard = launched();
        started(dashboard);
        // Clicks the toolbar menu item as a tap would.
        shadowOf(dashboard).clickMenuItem(R.id.action_share);
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        // The dashboard asks with code 225, and the result below must carry it back.
        assertEquals(225, asked.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric shows no dialog, so the test plays both the grant and the callback itself.
        dashboard.onRequestPermissionsResult(225, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text has to contain this store identifier.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("d-app-android"));
    }

    @Test
    public void newerServedVersionPromptsOnceInTwoDays() throws Exception {
        Categories dashboard = launched();
        // The served version equals the app's own, so launching raises no prompt.
        assertFalse(started(dashboard).contains("AlertNewAppActivity"));

        // The backend now serves 3.8.0 (a seed that differs only there); the app is 3.7.0.
        String seed = new String(Files.readAllBytes(new File("stubs/data/seed.json").toPath()), StandardCharsets.UTF_8);
        // Writes a copy of the shipped seed, with only the version string changed, into the
        // temporary folder.
        Files.write(new File(folder.getRoot(), "seed.json").toPath(), seed.replace("\"3.7.0\"", "\"3.8.0\"").getBytes(StandardCharsets.UTF_8));
        // Stops the server, then restarts it with backend.data pointing at the folder. The
        // property is cleared in finally, so later starts read the default data.
        backend.server.stop();
        System.setProperty("backend.data", folder.getRoot().getPath());
        try {
            // Assigning the rule's field lets its after() stop this new server.
            backend.server = BackendServer.start();
        } finally {
            System.clearProperty("backend.data");
        }
        // A refresh fetches the served version and raises the prompt once.
        refresh(dashboard);
        assertEquals(Arrays.asList("AlertNewAppActivity"), started(dashboard));
        refresh(dashboard);
        // A second refresh right away opens nothing, because the prompt was already shown within
        // two days.
        assertEquals(Arrays.asList(), started(dashboard));
    }

    @Test
    public void startAsksToTurnOnBluetoothAndForPermissions() throws Exception {
        // Reads the start-up requests without waiting for loading to finish.
        Categories dashboard = TestApp.launch();
        // Newest first: the location request (only the first of the four; each answer asks for the next), then the prompt.
        ShadowActivity.IntentForResult permissions = shadowOf(dashboard).getNextStartedActivityForResult();
        // The permission request is itself an activity started for result, and it carries the same
        // code as the last requested permission.
        assertEquals(219, permissions.requestCode);
        assertEquals(219, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        ShadowActivity.IntentForResult prompt = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals("lk.ideahub.dapp.module.alert.AlertActivityBluetooth", prompt.intent.getComponent().getClassName());
        // Request code 1 is how the Bluetooth prompt's answer returns to the dashboard.
        assertEquals(1, prompt.requestCode);

        Activity alert = TestApp.start(prompt.intent);
        alert.findViewById(R.id.btn_yes).performClick();
        // Hands the alert's result back to the dashboard as the system would; the dashboard then
        // turns the adapter on.
        shadowOf(dashboard).receiveResult(prompt.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // The answer comes back as the system gives it, which ends the pending request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(dashboard).receiveResult(permissions.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // Granting location starts the balanced location service and moves on to the next request.
        assertTrue(startedServices().contains("LocationUpdateServiceBalanced"));
        // 223 is the code of the following request in the chain.
        assertEquals(223, shadowOf(dashboard).getLastRequestedPermission().requestCode);
    }

    @Test
    public void startAsksToTurnOnGpsWhenItIsOff() throws Exception {
        // Bluetooth on and GPS off leaves the GPS prompt to check; push is disabled before launch.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PushTableUpdater.disablePush(app);
        Categories dashboard = TestApp.launch();
        // With Bluetooth on at launch, the main scan service is started.
        assertTrue(startedServices().contains("BackgroundScanServiceMain"));
        Intent gps = null;
        // Drains every intent; gps keeps the last matching one drained and stays null if none
        // matches.
        for (Intent next; (next = shadowOf(dashboard).getNextStartedActivity()) != null; ) {
            gps = next.getComponent() != null && next.getComponent().getClassName().endsWith("AlertActivityGps") ? next : gps;
        }
        // The alert gets its text through the alertMessage extra.
        assertEquals(app.getString(R.string.tv_turn_gps), gps.getStringExtra("alertMessage"));
    }

    // ---- helpers ----

    private static Categories launched() throws Exception {
        Categories dashboard = TestApp.launch();
        // Waits until the search field has an adapter, which these tests treat as the end of
        // start-up loading.
        TestApp.idleUntil(() -> ((AutoCompleteTextView) dashboard.findViewById(R.id.et_search)).getAdapter() != null, 10_000);
        return dashboard;
    }

    /** The simple names of the screens the activity started since the last call, oldest first (the start-up prompts left out). */
    private static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity hands out the newest intent first, so inserting at index 0 puts
        // the list oldest first.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as a permission request, are named by their
            // action; the rest by the class name after its last dot.
            names.add(0, next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // remove drops only the first occurrence of each start-up prompt.
        names.remove("android.content.pm.action.REQUEST_PERMISSIONS");
        names.remove("AlertActivityBluetooth");
        return names;
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains the application's started-service queue, naming each service by the class name
        // after its last dot.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    /** A swipe-down refresh as the layout starts it, waited out until its answer is handled. */
    private static void refresh(Categories dashboard) {
        SwipeRefreshLayout layout = dashboard.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Shows the spinner as the gesture would, then calls the listener directly; isRefreshing
        // turns false once the app handles the answer.
        layout.setRefreshing(true);
        dashboard.onRefresh();
        TestApp.idleUntil(() -> !layout.isRefreshing(), 10_000);
    }

    /** A push deal and its response row as Categories.saveDealToDb writes them; viewed is the history-viewed flag. */
    private static void store(DbHelper dbHelper, SQLiteDatabase db, String dealId, String viewed) {
        // Notification id and beacon id both take the deal id, which the lookup below uses to find
        // the row.
        PushNotification row = new PushNotification();
        row.setNotificationId(dealId);
        row.setBeaconId(dealId);
        row.setJson("{\"dealId\":\"" + dealId + "\",\"caption\":\"Deal " + dealId + "\"}");
        row.setIsActive("Y");
        row.setIsViewedInHistory(viewed);
        row.setType("PUSH");
        row.setNotificationType("PUSH");
        row.setState("F");
        dbHelper.insertBeaconNotification(db, row);
        MsisdnCheck response = new MsisdnCheck();
        // The response row points at the generated id of the notification just inserted.
        response.setId(dbHelper.getBeaconNotification(db, dealId).getId());
        response.setHasMsisdn("false");
        dbHelper.insertBeaconNotificationResponse(db, response);
    }

    /** One call to the backend stand-in's API (for state the test needs before the app asks). */
    private static JsonObject post(String path, String request) throws Exception {
        // Posts straight to the backend's REST path, without going through the app.
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.example:4080/sym/rs" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // Wraps the payload as {request:...}, keeping the callers' unquoted keys.
            out.write(("{request:" + request + "}").getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole body.
        try (InputStream in = http.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // Returns only the response member of the answer.
            return new JsonParser().parse(all.next()).getAsJsonObject().getAsJsonObject("response");
        }
    }
}
