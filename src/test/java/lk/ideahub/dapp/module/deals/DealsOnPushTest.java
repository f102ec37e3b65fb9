/*
 * Checks how Categories reacts when started with "dealIdListGCM" holding a JSON array of deal ids:
 * it forwards to DealsOnPush, which lists the named deals, or finishes at once and opens the deal
 * when there is only one. Each test goes through openPush, which starts Categories and follows its
 * started intent to the list. After a tap, each test checks two things: the unread notification
 * count kept by DbHelper, and the DEAL_VIEW event the backend rule's server recorded. JUnit builds
 * a new test instance per method, so the rule field is created again for every test.
 */
package lk.ideahub.dapp.module.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.atlinkcom.mydeals.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.module.categories.Categories;
import lk.ideahub.dapp.module.deals.details.DealDetails;
import lk.ideahub.framework.android.model.DbHelper;

/** The deals a push message named, opened by Categories when it is started with "dealIdListGCM". */
@RunWith(RobolectricTestRunner.class)
public class DealsOnPushTest {

    /**
     * Runs the backend server the app talks to; its server records each event (reference id,
     * action code) that the assertions read through capturedEvents().
     */
    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void severalPushedDealsAreListedAndATapOpensOneMarkedRead() throws Exception {
        Activity list = openPush("[\"101\",\"111\"]");
        assertTrue(DealsTest.texts(list).containsAll(java.util.Arrays.asList("Hot Deals", "20% off large pizzas", "Summer sale 30% off")));
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        // Both pushed ids are unread until a deal is opened, so the count starts at 2.
        assertEquals(2, new DbHelper(list).getUnreadNotificationCount());

        DealsTest.tap((ListView) list.findViewById(R.id.listView), "Summer sale 30% off");
        Activity details = TestApp.follow(list);
        assertTrue(details instanceof DealDetails);
        assertTrue(DealsTest.texts(details).contains("Summer sale 30% off"));
        // Opening one of the two deals marks it read, taking the unread count from 2 to 1.
        assertEquals(1, new DbHelper(list).getUnreadNotificationCount());
        // The event reaches the server only after the looper has run, so the test idles until
        // exactly one event has been captured.
        TestApp.idleUntil(() -> backend.server.capturedEvents().size() == 1, 10_000);
        assertEquals("111", backend.server.capturedEvents().get(0).referenceId);
        assertEquals("DEAL_VIEW", backend.server.capturedEvents().get(0).actionCode);
    }

    @Test
    public void oneListedDealOpensStraightAway() throws Exception {
        Activity list = openPush("[\"102\"]");
        // With a single id the list screen finishes itself and starts that deal's details straight
        // away.
        assertTrue(list.isFinishing());
        Activity details = TestApp.follow(list);
        assertTrue(DealsTest.texts(details).contains("Buy one get one coffee"));
        // The only pushed deal has been opened, so no unread notification is left.
        assertEquals(0, new DbHelper(list).getUnreadNotificationCount());
        TestApp.idleUntil(() -> backend.server.capturedEvents().size() == 1, 10_000);
        assertEquals("102", backend.server.capturedEvents().get(0).referenceId);
    }

    /** Starts Categories as the push notification does and follows it to the screen it opens. */
    private static Activity openPush(String dealIds) throws Exception {
        Activity home = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), Categories.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("dealIdListGCM", dealIds));
        // Categories starts DealsOnPush only after work on the looper, so the test waits until
        // that is the next started activity before following it.
        TestApp.idleUntil(() -> DealsOnPush.class.getName().equals(DealsTest.nextActivity(home)), 10_000);
        Activity list = TestApp.follow(home);
        // A short idle lets the list load before it is returned.
        TestApp.idle(100);
        return list;
    }
}
