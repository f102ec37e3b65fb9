/*
 * Tests deal 101 on the DealDetails and DealDetailsOnNotification screens, which open() reaches by
 * two different routes. Each scenario lives in a helper that takes the opened screen, so both
 * screens face the same assertions. Saving CUSTOMER through DappUtils acts as signing in, and the
 * test then queries the likes, comments and captured events recorded by backend.server. Android
 * callbacks that Robolectric does not deliver by itself are called by hand: permission results
 * with the granted code, and the comment screen's result handed back to the details screen.
 */
package lk.ideahub.dapp.module.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityFieldError;
import lk.ideahub.dapp.module.alert.AlertActivitySignIn;
import lk.ideahub.dapp.module.categories.Categories;
import lk.ideahub.dapp.module.deals.details.CommentMain;
import lk.ideahub.dapp.module.deals.details.DealDetails;
import lk.ideahub.framework.android.model.DbHelper;

/**
 * Deal 101 on both details screens: DealDetails opened from the Food list, DealDetailsOnNotification
 * opened from the notification history after a push named the deal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DealDetailsTest {

    /**
     * Once saved, this JSON makes the screens act for a signed-in customer. The tests expect its
     * customerId "1001" and its first name to reach the server.
     */
    private static final String CUSTOMER = "{\"customerId\":\"1001\",\"firstName\":\"Nimal\",\"lastName\":\"Perera\","
            + "\"phone1\":\"+94771234567\",\"email\":\"nimal.perera@mail.example\"}";

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dealDetailsShowTheDealAndCallOpenTheMapAndTheLink() throws Exception {
        // Opened from the Food list, the details show a computed distance instead of the map
        // label.
        showsTheDealAndCallsMapsAndLinks(open(false), "1.6km away");
        // Opened without a deal, the screen closes instead of failing.
        assertTrue(TestApp.start(new Intent(app, DealDetails.class)).isFinishing());
    }

    @Test
    public void notificationDealShowsTheDealAndCallsOpensTheMapAndTheLink() throws Exception {
        // The push lookup sends no location, so no distance comes back and the map label shows.
        showsTheDealAndCallsMapsAndLinks(open(true), "Map");
    }

    @Test
    public void notSignedInLikeCommentAndShareAskForSignInOnBothScreens() throws Exception {
        // No customer is saved here, so on both screens each of the three buttons starts the
        // sign-in alert.
        for (boolean onNotification : new boolean[]{false, true}) {
            Activity details = open(onNotification);
            for (int button : new int[]{R.id.btn_like, R.id.btn_comment, R.id.btn_share}) {
                details.findViewById(button).performClick();
                assertEquals(AlertActivitySignIn.class.getName(), next(details).getComponent().getClassName());
            }
        }
        // The idle gives any stray like request time to arrive before the check that none did.
        TestApp.idle(300);
        assertTrue(backend.server.likes().isEmpty());
    }

    @Test
    public void dealDetailsLikeReachesTheBackendOnceThenSaysAlreadyLiked() throws Exception {
        likesOnceThenSaysAlreadyLiked(open(false));
    }

    @Test
    public void notificationDealLikeReachesTheBackendOnceThenSaysAlreadyLiked() throws Exception {
        likesOnceThenSaysAlreadyLiked(open(true));
    }

    @Test
    public void dealDetailsCommentsPageByTwentyAddUnderTheCustomersNameAndCountBack() throws Exception {
        Activity details = open(false);
        DappUtils.saveCustomerData(app, CUSTOMER);
        details.findViewById(R.id.btn_comment).performClick();
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(CommentMain.class.getName(), started.intent.getComponent().getClassName());
        // The details screen reads the comment count back from this request's result, as
        // returnToDetails shows.
        assertEquals(100, started.requestCode);
        Activity comments = TestApp.start(started.intent);

        // A whitespace-only comment starts the field-error alert with the invalid-comment message
        // and is not sent.
        comment(comments, "   ");
        Intent error = next(comments);
        assertEquals(AlertActivityFieldError.class.getName(), error.getComponent().getClassName());
        assertEquals(comments.getString(R.string.error_invalid_cmt), error.getStringExtra("alertMessage"));

        // Each add waits until the server holds i comments and the input is cleared. Otherwise the
        // next click could arrive while the previous one is still being sent.
        for (int i = 1; i <= 21; i++) {
            comment(comments, "Comment " + i);
            // A copy is needed because the lambda can only capture an effectively final variable.
            int added = i;
            TestApp.idleUntil(() -> backend.server.comments("101").size() == added
                    && ((TextView) comments.findViewById(R.id.et_comment)).getText().length() == 0, 10_000);
        }
        // Index 20 is the 21st comment, the last one added.
        assertEquals("Nimal", backend.server.comments("101").get(20).author);
        // The list reloads its first page of 20 after each add; pulling up appends the 21st.
        TestApp.idleUntil(() -> DealsTest.rows(comments, R.id.lv_comments) == 20, 10_000);
        // Pulling from the end loads the next page, which holds only the 21st comment.
        DealsTest.pull(comments, R.id.lv_comments, PullToRefreshBase.Mode.PULL_FROM_END);
        TestApp.idleUntil(() -> DealsTest.rows(comments, R.id.lv_comments) == 21, 10_000);

        returnToDetails(details, started, comments);
        // The count comes from the comment screen's result, not from reloading the details.
        assertEquals("21", ((TextView) details.findViewById(R.id.tv_cmt_count)).getText().toString());
    }

    @Test
    public void notificationDealCommentAddsUnderTheCustomersNameAndCountsBack() throws Exception {
        Activity details = open(true);
        DappUtils.saveCustomerData(app, CUSTOMER);
        details.findViewById(R.id.btn_comment).performClick();
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        Activity comments = TestApp.start(started.intent);
        comment(comments, "Great pizza");
        TestApp.idleUntil(() -> DealsTest.rows(comments, R.id.lv_comments) == 1, 10_000);
        // The server keeps the saved customer's first name as author and their id as customerId.
        assertEquals("Nimal", backend.server.comments("101").get(0).author);
        assertEquals("1001", backend.server.comments("101").get(0).customerId);

        returnToDetails(details, started, comments);
        assertEquals("1", ((TextView) details.findViewById(R.id.tv_cmt_count)).getText().toString());
    }

    @Test
    public void dealDetailsShareSavesTheCardOpensTheChooserAndSendsDealShare() throws Exception {
        sharesTheCard(open(false));
    }

    @Test
    public void notificationDealShareSavesTheCardOpensTheChooserAndSendsDealShare() throws Exception {
        sharesTheCard(open(true));
    }

    /** DealDetails from the Food list, or DealDetailsOnNotification from the history after a push of deal 101. */
    private static Activity open(boolean onNotification) throws Exception {
        Activity details;
        if (!onNotification) {
            // Tapping the caption in the Food list, then following the started intent, gives the
            // DealDetails screen.
            Activity deals = DealsTest.openCategory("Food");
            DealsTest.tap(deals, "20% off large pizzas");
            details = TestApp.follow(deals);
        } else {
            // "dealIdListGCM" is a JSON array with one id, which makes the dashboard react as if a
            // push had named deal 101.
            Activity home = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), Categories.class)
                    .putExtra("dealIdListGCM", "[\"101\"]"));
            // The push first opens the deal list on push. That intent is dropped so that the
            // notification count's tap is the next started intent.
            TestApp.idleUntil(() -> DealsOnPush.class.getName().equals(DealsTest.nextActivity(home)), 10_000);
            next(home);
            home.findViewById(R.id.tv_notification_count).performClick();
            Activity history = TestApp.follow(home);
            TestApp.idle(100);
            DealsTest.tap((AdapterView<?>) history.findViewById(R.id.lv_notification), "20% off large pizzas");
            details = TestApp.follow(history);
        }
        // The short idle lets the details screen settle before the caller's checks.
        TestApp.idle(100);
        return details;
    }

    private void showsTheDealAndCallsMapsAndLinks(Activity details, String distance) {
        assertTrue(DealsTest.texts(details).containsAll(Arrays.asList("20% off large pizzas",
                "From Jan 1, 2024\nTo Dec 31, 2035", "Pizza House", "120 Galle Road, Kollupitiya, Colombo 03", distance,
                "Event page", "3")));
        // The seeded deal has no price, so its price view is gone.
        assertEquals(View.GONE, details.findViewById(R.id.tv_price).getVisibility());
        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView image = pager.getChildAt(0).findViewById(R.id.image1);
        View root = details.getWindow().getDecorView();
        // Each poll draws the whole window into an offscreen bitmap. It then checks that the
        // loaded drawable is 3:2, so a 300×200 image passes because 300×2 = 200×3 = 600.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        TestApp.idleUntil(() -> {
            root.draw(new Canvas(frame));
            return image.getDrawable().getIntrinsicWidth() * 2 == image.getDrawable().getIntrinsicHeight() * 3;
        }, 10_000);

        details.findViewById(R.id.btn_call).performClick();
        // Calling first asks for the call permission with request code 224. The test grants it and
        // then delivers the result itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertEquals(224, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(224, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0112000111"), call.getData());

        details.findViewById(R.id.textViewDistance).performClick();
        // The map intent is a geo URI that starts with the deal's coordinates, followed by a
        // query.
        assertTrue(next(details).getData().toString().startsWith("geo:6.912,79.85?q="));

        details.findViewById(R.id.textViewEventLink).performClick();
        Intent link = next(details);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://deals.example/offers/101"), link.getData());
    }

    private void likesOnceThenSaysAlreadyLiked(Activity details) {
        DappUtils.saveCustomerData(app, CUSTOMER);
        details.findViewById(R.id.btn_like).performClick();
        // The wait ends once the local database marks deal 101 liked, the sign that the like
        // round-trip is done.
        TestApp.idleUntil(() -> new DbHelper(app).isDealLiked("101"), 10_000);
        // The server must hold exactly one like for deal 101, from customer "1001".
        assertEquals(Collections.singletonMap("101", Collections.singleton("1001")), backend.server.likes());
        assertEquals("4", ((TextView) details.findViewById(R.id.tv_like_count)).getText().toString());

        // The second tap only shows the already-liked alert. After the idle, the count still reads
        // "4".
        details.findViewById(R.id.btn_like).performClick();
        Intent alert = next(details);
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(details.getString(R.string.already_liked_error), alert.getStringExtra("alertMessage"));
        TestApp.idle(300);
        assertEquals("4", ((TextView) details.findViewById(R.id.tv_like_count)).getText().toString());
    }

    private void sharesTheCard(Activity details) {
        DappUtils.saveCustomerData(app, CUSTOMER);
        details.findViewById(R.id.btn_share).performClick();
        // Sharing asks for storage permission with request code 112 and continues only after the
        // granted result is delivered.
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertEquals(112, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.onRequestPermissionsResult(112, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The share card is saved before the chooser appears, so the wait polls until a chooser
        // heads the queue.
        TestApp.idleUntil(() -> Intent.ACTION_CHOOSER.equals(shadowOf(details).peekNextStartedActivity().getAction()), 10_000);
        Intent chooser = next(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey, this is one cool app that I love! 500+ deals"));
        // The stream URI points to a non-empty card file saved in a folder whose path ends in
        // "/dapp".
        File card = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(card.getParent().endsWith("/dapp") && card.length() > 0);
        // The share is also reported as a DEAL_SHARE event that carries the deal id and the
        // customer id.
        TestApp.idleUntil(() -> backend.server.capturedEvents().stream()
                .anyMatch(e -> "DEAL_SHARE".equals(e.actionCode) && "101".equals(e.referenceId) && "1001".equals(e.customerId)), 10_000);
    }

    private static void comment(Activity comments, String text) {
        ((TextView) comments.findViewById(R.id.et_comment)).setText(text);
        comments.findViewById(R.id.btn_comment).performClick();
    }

    /** Leaves the comment screen with back and hands its result to the details screen, as Android does. */
    private static void returnToDetails(Activity details, ShadowActivity.IntentForResult started, Activity comments) {
        // Back must finish the comment screen. Its result code and intent are then passed to the
        // details screen through the original request.
        comments.onBackPressed();
        assertTrue(comments.isFinishing());
        shadowOf(details).receiveResult(started.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
    }

    private static Intent next(Activity activity) {
        // This takes the intent off the queue, so each call returns the next started activity in
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }
}
