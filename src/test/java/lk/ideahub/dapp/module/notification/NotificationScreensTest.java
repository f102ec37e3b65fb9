/*
 * Tests the notification history, pop-up and message screens against rows placed where the beacon,
 * geofence and push jobs keep them. store writes rows and their responses directly through
 * DbHelper inside query transactions. geofenceTransition instead asks the backend for a
 * transition's notifications over plain HTTP and passes the parsed list to GeofenceNotifier, which
 * stores the rows and starts the pop-up. Every finished request URL on the app's queue is
 * collected in fetched, so assertShows can wait for a screen's image download. Screens that a tap
 * or a pop-up opens are reached by following the intent they started.
 */
package lk.ideahub.dapp.module.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.GeofenceNotificationList;
import lk.ideahub.dapp.module.bean.GeofenceNotificationParser;
import lk.ideahub.dapp.module.bean.TextPair;
import lk.ideahub.dapp.module.deals.DealDetailsPayload;
import lk.ideahub.dapp.module.deals.details.DealDetailsOnNotification;
import lk.ideahub.dapp.module.deals.details.Message;
import lk.ideahub.dapp.module.geofence.GeofenceNotifier;
import lk.ideahub.dapp.module.push.PushNotificationEnableService;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.MsisdnCheck;
import lk.ideahub.framework.android.model.PushNotification;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

/**
 * The notification screens on rows the beacon, geofence and push jobs store: the history behind
 * the dashboard badge, the pop-up the proximity notifiers open, and the message screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {

    /**
     * Each kind is shaped as its job stores it. The push JSON is the deal itself; the beacon JSON
     * nests a notification with a deal plus a beacon; the geofence JSON nests a notification with
     * no deal. Tapping the geofence row therefore opens Message rather than deal details.
     */
    private static final String PIZZA_PUSH = "{\"dealId\":\"101\",\"caption\":\"20% off large pizzas\",\"uuid\":\"d-0101-pizza\"}";
    private static final String COFFEE_BEACON = "{\"notification\":{\"notificationId\":\"612\",\"message\":\"Try a coffee next door: buy one get one.\","
            + "\"isProminent\":\"N\",\"uuid\":\"d-0102-coffee\",\"image\":\"coffee.png\",\"deal\":{\"dealId\":\"102\",\"caption\":\"Buy one get one coffee\"}},"
            + "\"beacon\":{\"beaconId\":\"501\"}}";
    private static final String PLAZA_GEOFENCE = "{\"notificationId\":\"603\",\"notification\":{\"notificationId\":\"603\","
            + "\"message\":\"Thanks for visiting Liberty Plaza. See you soon!\",\"isProminent\":\"N\",\"uuid\":\"b-0001-home\",\"image\":\"banner.png\"}}";

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> fetched = new CopyOnWriteArrayList<>();

    @Before
    public void watchRequests() {
        // Registered before any screen opens, so image requests started during setup are recorded
        // too.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> fetched.add(request.getUrl()));
    }

    @Test
    public void historyFromTheBadgeListsUnreadFirstMarksThemViewedAndOpensEachKind() throws Exception {
        store("PUSH", "101", PIZZA_PUSH);
        store("GEOFENCE", "603", PLAZA_GEOFENCE);
        int coffee = store("BEACON", "612", COFFEE_BEACON);
        // Marking the coffee row by its row id makes it read, so only the pizza and plaza rows are
        // unread and the badge shows "2".
        query((db, d) -> d.updateBeaconNotificationStateById(db, String.valueOf(coffee)));

        Activity history = historyFromTheBadge("2");
        ListView list = history.findViewById(R.id.lv_notification);
        List<String> shown = TestApp.texts(list);
        assertEquals(3, shown.size());
        assertTrue(shown.subList(0, 2).contains("20% off large pizzas"));
        // Unread rows are listed first, so the already-read coffee row comes last, at index 2.
        assertEquals("Buy one get one coffee", shown.get(2));
        // Opening the history marks every row as viewed, so the unread count drops to 0.
        assertEquals(0, new DbHelper(app).getUnreadNotificationCount());

        tap(list, "Thanks for visiting Liberty Plaza. See you soon!");
        // Tapping a row sets its state from "F" to "T".
        assertEquals("T", row("603").getState());
        Activity message = TestApp.follow(history);
        assertEquals(Message.class, message.getClass());
        assertShows(message, "Thanks for visiting Liberty Plaza. See you soon!", "http://deals.example/images/upload/b-0001-home/banner.png");

        tap(list, "20% off large pizzas");
        assertEquals("T", row("101").getState());
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(DealDetailsOnNotification.class.getName(), details.getComponent().getClassName());
        DealDetailsPayload payload = new Gson().fromJson(details.getStringExtra("BeaconNotification"), DealDetailsPayload.class);
        assertEquals("101", payload.getDeal().getDealId());
        // Opening a deal also posts a DEAL_VIEW event to the backend; the test polls because the
        // post is sent asynchronously.
        TestApp.idleUntil(() -> !backend.server.capturedEvents().isEmpty(), 10_000);
        assertEquals("DEAL_VIEW", backend.server.capturedEvents().get(0).actionCode);
    }

    @Test
    public void historyDeleteModeRemovesTappedRowsAndTheirResponses() throws Exception {
        int pizza = store("PUSH", "101", PIZZA_PUSH);
        store("GEOFENCE", "603", PLAZA_GEOFENCE);
        Activity history = historyFromTheBadge("2");
        ListView list = history.findViewById(R.id.lv_notification);

        // The delete button switches the list into delete mode, where a tap removes the row
        // instead of opening it.
        history.findViewById(R.id.imgBtnDelete).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.linerMainDelete).getVisibility());
        tap(list, "20% off large pizzas");
        assertNull(row("101"));
        // The response row is looked up by the row id that store returned, so this checks that it
        // was deleted with its notification.
        assertNull(query((db, d) -> d.readBeaconNotificationResponse(db, String.valueOf(pizza))));
        assertEquals(1, TestApp.texts(list).size());
        tap(list, "Thanks for visiting Liberty Plaza. See you soon!");
        assertNull(row("603"));
        // The last row gone, the screen is back in view mode.
        assertEquals(View.VISIBLE, history.findViewById(R.id.linerMain).getVisibility());
        // No screen was started by any tap made in delete mode.
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void historySwitchesTurnBleNotificationsAndPushOffAndOn() throws Exception {
        Activity history = historyFromTheBadge("");
        ToggleButton ble = history.findViewById(R.id.toggleButton);
        ToggleButton push = history.findViewById(R.id.toggleButtonPush);
        DbHelper db = new DbHelper(app);
        // On a fresh install both the BLE notification and push switches start switched on.
        assertTrue(ble.isChecked());
        assertTrue(push.isChecked());

        ble.performClick();
        assertFalse(db.isNotificationEnabled());
        ble.performClick();
        assertTrue(db.isNotificationEnabled());

        push.performClick();
        assertFalse(db.isPushNotificationEnabled());
        // Drains the services the dashboard started, so the peek below sees only the one the
        // switch starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // what the dashboard started
        }
        push.performClick();
        // Switching push back on starts PushNotificationEnableService; the enabled flag is checked
        // only after that registration is seen by the backend.
        assertEquals(PushNotificationEnableService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // The registration reaches the backend, and push is on again.
        TestApp.idleUntil(() -> !backend.server.devices().isEmpty() && db.isPushNotificationEnabled(), 10_000);
    }

    @Test
    public void normalPopupListsItsRowsTakesNewOnesByBroadcastAndOpensTheMessage() throws Exception {
        // Entering fence 402 yields a non-prominent notification, so the pop-up opens in NORMAL
        // mode with its list.
        geofenceTransition("402", "enter");
        ActivityController<NotificationActivity> first = popup();
        assertEquals("NORMAL", first.getIntent().getStringExtra("ACTIVITY_TYPE"));
        assertEquals(1, TestApp.texts(first.get().findViewById(R.id.lv_notification)).size());
        assertTrue(TestApp.texts(first.get().getWindow().getDecorView()).contains("Summer sale 30% off"));

        // While it is in front, the next notification comes to it as a broadcast.
        geofenceTransition("402", "exit");
        TestApp.idle(50);
        // A second notification arriving while the pop-up is in front makes it finish and start a
        // fresh copy, which is then followed.
        assertTrue(first.get().isFinishing());
        Activity second = TestApp.follow(first.get());
        ListView list = second.findViewById(R.id.lv_notification);
        assertEquals(1, TestApp.texts(list).size());
        // The pop-up's temporary table now holds both listed rows, 602 and 603.
        assertEquals(Arrays.asList("602", "603"), tmpRows());

        tap(list, "Thanks for visiting Liberty Plaza. See you soon!");
        assertEquals("T", row("603").getState());
        // Tapping 603 removes it from the temporary table and leaves no notification with id 1337.
        assertEquals(Arrays.asList("602"), tmpRows());
        assertNull(shadowOf(notifications()).getNotification(1337));
        assertTrue(second.isFinishing());
        Activity message = TestApp.follow(second);
        assertEquals(Message.class, message.getClass());
        assertShows(message, "Thanks for visiting Liberty Plaza. See you soon!", "http://deals.example/images/upload/b-0001-home/banner.png");
    }

    @Test
    public void prominentPopupShowsMessageAndImageStaysOpenAndClearsOnClose() throws Exception {
        // Fence 401's enter is prominent: the list is hidden, the message and image are shown, and
        // the NA-status and prominent flags are on.
        geofenceTransition("401", "enter");
        ActivityController<NotificationActivity> controller = popup();
        NotificationActivity prominent = controller.get();
        assertEquals(View.GONE, prominent.findViewById(R.id.lv_notification).getVisibility());
        assertShows(prominent, "You are near Pizza House: 20% off large pizzas today!", "http://images.example/images/upload/d-0101-pizza/food.png");
        assertTrue(query((db, d) -> d.isNaStatusOn(db)));
        assertTrue(query((db, d) -> d.isProminentMessageEnabled(db)));
        assertTrue(shadowOf(notifications()).getNotification(1338) != null);

        timerFires(prominent);
        // The timer does not close a prominent pop-up; only its close button does.
        assertFalse(prominent.isFinishing());
        prominent.findViewById(R.id.imgBtn).performClick();
        assertTrue(prominent.isFinishing());
        assertNull(shadowOf(notifications()).getNotification(1338));
        // The two flags are cleared only once the activity is destroyed, not when it finishes.
        controller.pause().stop().destroy();
        assertFalse(query((db, d) -> d.isNaStatusOn(db)));
        assertFalse(query((db, d) -> d.isProminentMessageEnabled(db)));

        // A list pop-up closes by itself when its timer fires (after 60 s).
        geofenceTransition("402", "exit");
        NotificationActivity normal = popup().get();
        timerFires(normal);
        assertTrue(normal.isFinishing());

        // Opened without its extras it closes in onCreate, before a resume registered its receiver,
        // and still goes away cleanly.
        ActivityController<NotificationActivity> bare = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class)).create();
        assertTrue(bare.get().isFinishing());
        bare.destroy();
    }

    @Test
    public void notificationMessageShowsTheNotifiersExtrasAndClosesWithoutThem() throws Exception {
        // The message status is set on first, so the false check after closing shows that the
        // screen turned it off.
        query((db, d) -> {
            d.replaceMessageStatus(db, "ON");
            return null;
        });
        Intent intent = new Intent(app, NotificationMessageActivity.class);
        intent.putExtra("CAPTION", "You are near Pizza House: 20% off large pizzas today!");
        intent.putExtra("IMG", "food.png");
        intent.putExtra("UUID", "d-0101-pizza");
        Activity screen = TestApp.start(intent);
        // The image address joins the base, "images/upload", the UUID extra and the IMG extra,
        // giving .../d-0101-pizza/food.png here.
        assertShows(screen, "You are near Pizza House: 20% off large pizzas today!", "http://deals-cdn.example/images/upload/d-0101-pizza/food.png");
        screen.findViewById(R.id.imgBtn).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(query((db, d) -> d.isProminentMessageEnabled(db)));

        // Started without its extras, the screen finishes at once.
        assertTrue(TestApp.start(new Intent(app, NotificationMessageActivity.class)).isFinishing());
    }

    /** The dashboard, its badge showing that count, and the screen the badge opens. */
    private Activity historyFromTheBadge(String count) throws Exception {
        Activity dashboard = TestApp.launch();
        TextView badge = dashboard.findViewById(R.id.tv_notification_count);
        // The badge shows the unread count, or an empty text when there is none.
        assertEquals(count, badge.getText().toString());
        // Drains what the dashboard started on launch, so the badge's intent is the next one
        // followed.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // what the dashboard opened at its start
        }
        badge.performClick();
        Activity history = TestApp.follow(dashboard);
        assertEquals(NotificationHistoryActivity.class, history.getClass());
        return history;
    }

    /** Stores a row as the notifiers and the push job do; returns its row id. */
    private int store(String kind, String notificationId, String json) {
        return query((db, d) -> {
            PushNotification row = new PushNotification();
            row.setNotificationId(notificationId);
            // Beacon rows carry beacon id 501 and all others "0"; only push rows get type "PUSH",
            // and the rest get "NORMAL".
            row.setBeaconId("BEACON".equals(kind) ? "501" : "0");
            row.setJson(json);
            row.setIsActive("Y");
            row.setIsViewedInHistory("F");
            row.setType("PUSH".equals(kind) ? "PUSH" : "NORMAL");
            row.setNotificationType(kind);
            row.setState("F");
            d.insertBeaconNotification(db, row);
            MsisdnCheck check = new MsisdnCheck();
            // The row id is read back by notification id after the insert. Its response row is
            // keyed by that id, and the id is returned for the tests' lookups.
            check.setId(d.getBeaconNotification(db, notificationId).getId());
            check.setHasMsisdn("false");
            d.insertBeaconNotificationResponse(db, check);
            return check.getId();
        });
    }

    /** The geofence job on a transition: the backend's notifications, through the app's notifier. */
    private void geofenceTransition(String geofenceId, String transition) throws Exception {
        TextPair pair = new TextPair();
        pair.setFirst(geofenceId);
        pair.setSecond(transition);
        // The request is built as the app builds it, but it is sent over HttpURLConnection on the
        // test thread, so the answer is there before the notifier runs.
        ServiceRequest request = new ApiRequestBuilder().geofenceNotification(pair);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.getBody().toString().getBytes(StandardCharsets.UTF_8));
        }
        // With the "\\A" delimiter the scanner reads the whole body as one token.
        String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        GeofenceNotificationList list = new GeofenceNotificationParser().parseGeofenceNotifications(new JSONObject(answer));
        new GeofenceNotifier(app).processNotifications(list.getGeofenceNotifications(), list.getHasMsisdn());
    }

    /** The pop-up the notifier started, created and resumed. */
    private ActivityController<NotificationActivity> popup() {
        // The notifier's own intent is reused, so the pop-up gets exactly the extras the notifier
        // gave it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        TestApp.idle(10);
        return controller;
    }

    /** Runs the pop-up's timer task as its Timer does once 60 s have passed. */
    private static void timerFires(NotificationActivity popup) {
        // Reads the private timerTask field and runs it directly, in place of waiting 60 s.
        ReflectionHelpers.<Runnable>getField(popup, "timerTask").run();
        TestApp.idle(10);
    }

    private void tap(ListView list, String text) {
        List<String> shown = TestApp.texts(list);
        int position = shown.indexOf(text);
        assertTrue(text + " in " + shown, position >= 0);
        // The list's child index is taken to match the text index, which holds while every row is
        // laid out.
        list.performItemClick(list.getChildAt(position), position, position);
        TestApp.idle(10);
    }

    /** The screen shows the text, and its image view fetches the image from that address. */
    private void assertShows(Activity screen, String text, String imageUrl) {
        assertTrue(TestApp.texts(screen.getWindow().getDecorView()).contains(text));
        // Waits up to 10 s for the image URL to appear among the finished requests.
        TestApp.idleUntil(() -> fetched.contains(imageUrl), 10_000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private PushNotification row(String notificationId) {
        return query((db, d) -> d.getBeaconNotification(db, notificationId));
    }

    private List<String> tmpRows() {
        return query((db, d) -> {
            List<String> ids = new ArrayList<>();
            // Reads the ids straight from the table the pop-up keeps its listed rows in.
            try (Cursor cursor = db.rawQuery("SELECT notification_id FROM table_notification_tmp", null)) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            }
            return ids;
        });
    }

    /** Runs the query in one of the app's database transactions. */
    private <T> T query(BiFunction<SQLiteDatabase, DbHelper, T> work) {
        DbHelper helper = new DbHelper(app);
        // markTransactionSuccessful is reached only if work returns without throwing, while
        // endTransaction runs in either case.
        SQLiteDatabase db = helper.beginTransaction();
        try {
            T result = work.apply(db, helper);
            helper.markTransactionSuccessful(db);
            return result;
        } finally {
            helper.endTransaction(db);
        }
    }
}
