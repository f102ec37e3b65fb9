/*
 * Checks on a Robolectric application that DbHelper reports push notifications as on until
 * PushTableUpdater turns them off and back on. It also checks that a deal id passed to insertLike
 * is then reported as liked.
 */
package lk.ideahub.framework.android.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lk.ideahub.dapp.module.push.PushTableUpdater;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void pushStatusIsSeededOnAndSwitchedThroughPushTableUpdater() {
        Application app = RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(app);
        // Nothing has switched push yet, so this true must come from the database's starting
        // state.
        assertTrue(db.isPushNotificationEnabled());
        PushTableUpdater.disablePush(app);
        assertFalse(db.isPushNotificationEnabled());
        PushTableUpdater.enablePush(app);
        assertTrue(db.isPushNotificationEnabled());
    }

    @Test
    public void aLikedDealIsRemembered() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.isDealLiked("7"));
        db.insertLike("7");
        assertTrue(db.isDealLiked("7"));
        // A like for deal 7 must not mark deal 8, so likes are kept per deal id.
        assertFalse(db.isDealLiked("8"));
    }
}
