package lk.ideahub.framework.android.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.notification.NotificationActivity;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.PushNotification;

/**
 * The proximity job from the app's start: Categories starts the scan service, the scan sees an
 * iBeacon advertisement through Robolectric's Bluetooth shadows, and the notifier asks the backend
 * stand-in for that beacon's notifications, stores them and shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconNotificationJobTest {

    private static final UUID BEACON_UUID = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopScan() {
        // Ends the scan threads, as the dashboard's own stop does.
        app.stopService(new Intent(app, BackgroundScanServiceMain.class));
        TestApp.idle(50);
    }

    @Test
    public void aKnownBeaconSeenAfterStartIsStoredAndShown() throws Exception {
        ScanResult sighting = bluetoothOnAndAdvertising(100, 1);
        DappUtils.saveCustomerData(app, "{\"customerId\":\"1001\",\"phone1\":\"+94771234567\"}");
        TestApp.launch();
        seeUntil(sighting, () -> !rows().isEmpty());
        // The scan service's start leaves the signed-in customer as it was.
        assertEquals("1001", DappUtils.getCustomerData(app).getCustomerId());

        List<PushNotification> rows = rows();
        assertEquals(2, rows.size());
        for (PushNotification row : rows) {
            assertEquals("BEACON", row.getNotificationType());
            assertEquals("501", row.getBeaconId());
            assertEquals("F", row.getState());
        }
        assertEquals("PROMINENT", typeOf(rows, "611"));
        assertEquals("NORMAL", typeOf(rows, "612"));

        // The prominent one leads the batch: the pop-up opens with its message and image, and the
        // system notification is posted.
        Intent popup = TestApp.lastStarted(NotificationActivity.class);
        assertEquals("PROMINENT", popup.getStringExtra("ACTIVITY_TYPE"));
        assertEquals("Welcome to Pizza House! 20% off large pizzas.", popup.getStringExtra("CAPTION"));
        assertEquals("d-0101-pizza", popup.getStringExtra("UUID"));
        assertEquals("food.png", popup.getStringExtra("IMG"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertTrue(shadowOf(notifications()).getNotification(1338) != null);
    }

    @Test
    public void aBeaconWithoutNotificationsStoresNothing() throws Exception {
        ScanResult sighting = bluetoothOnAndAdvertising(100, 2);
        List<String> answered = new CopyOnWriteArrayList<>();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        TestApp.launch();
        // An empty answer makes the next sighting ask again; a second answer means a sighting
        // after the first one was handled, where a notification would have been stored.
        seeUntil(sighting, () -> !rows().isEmpty()
                || answered.stream().filter(url -> url.endsWith("/dapp/beacons/notifications")).count() >= 2);

        assertTrue(rows().isEmpty());
        assertNull(TestApp.lastStarted(NotificationActivity.class));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void bleNotificationsSwitchedOffShowNothingAndStartNoScan() throws Exception {
        ScanResult sighting = bluetoothOnAndAdvertising(100, 1);
        TestApp.launch();
        // Switched off while the scan runs: the notifications are stored but not shown.
        BleNotificationTable.disableBleNotifications(app);
        seeUntil(sighting, () -> !rows().isEmpty());
        assertEquals(2, rows().size());
        assertNull(TestApp.lastStarted(NotificationActivity.class));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Started again while they are off, the dashboard starts no scan.
        TestApp.launch();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(BackgroundScanServiceMain.class.getName().equals(service.getComponent().getClassName()));
        }
    }

    /** Bluetooth on, and the beacon's advertisement (measured power -59 dBm, received at -59 dBm: about 1 m). */
    private ScanResult bluetoothOnAndAdvertising(int major, int minor) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        record.putLong(BEACON_UUID.getMostSignificantBits()).putLong(BEACON_UUID.getLeastSignificantBits());
        record.putShort((short) major).putShort((short) minor).put((byte) -59);
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record.array()), -59, 0);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return result;
    }

    /**
     * Runs the app; while a scan window is open the beacon is seen again every 200 ms (the radio
     * reports each advertisement it hears), until the condition holds.
     */
    private void seeUntil(ScanResult sighting, java.util.function.BooleanSupplier condition) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        long[] next = {System.currentTimeMillis() + 200};
        TestApp.idleUntil(() -> {
            if (System.currentTimeMillis() > next[0]) {
                next[0] += 200;
                for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, sighting);
                }
            }
            return condition.getAsBoolean();
        }, 15_000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<PushNotification> rows() {
        DbHelper db = new DbHelper(app);
        SQLiteDatabase database = db.getReadableDatabase();
        try {
            return db.getBeaconNotifications(database);
        } finally {
            database.close();
        }
    }

    private static String typeOf(List<PushNotification> rows, String notificationId) {
        return rows.stream().filter(row -> notificationId.equals(row.getNotificationId())).findFirst().get().getType();
    }
}
