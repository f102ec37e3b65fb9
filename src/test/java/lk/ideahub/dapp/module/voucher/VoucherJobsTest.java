/*
 * Drives the voucher screens end to end under Robolectric against the backend server kept by the
 * TestApp.Backend rule. Each test launches the dashboard and moves from screen to screen through
 * the helper open, which waits until a given activity has started another of the wanted type and
 * then starts it. Each test then checks both the views shown and the server's reservations and
 * purchased vouchers. Sign-in is done by saving customer data locally, without the sign-in
 * screens. restartWith swaps in a server seeded from an edited copy of the seed file, and card
 * payments are driven by fetching the gateway pages over HTTP and reporting each page load to the
 * WebView's client by hand.
 */
package lk.ideahub.dapp.module.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

import backend.BackendServer;
import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityForResult;
import lk.ideahub.dapp.module.alert.AlertActivitySignIn;
import lk.ideahub.dapp.module.categories.Categories;
import lk.ideahub.dapp.module.openIpg.OpenIpgActivity;

/** The voucher jobs: packs, buying (direct and by card), the release of a reservation, gifts and my vouchers. */
@RunWith(RobolectricTestRunner.class)
public class VoucherJobsTest {

    /**
     * Customer JSON saved by signIn as the signed-in customer; its customerId 1001 is the one the
     * purchase assertions expect.
     */
    private static final String CUSTOMER = "{\"customerId\":\"1001\",\"firstName\":\"Nimal\",\"lastName\":\"Perera\","
            + "\"phone1\":\"+94771234567\",\"email\":\"nimal.perera@mail.example\"}";
    /**
     * End page of the card gateway: cardPayment posts the transaction id here and then reports
     * this URL as finished to the WebView client.
     */
    private static final String GATEWAY_END = "http://pay.example:8080/gateway/IpgResponse";

    /**
     * Provides the running backend server; restartWith replaces its server field, so tests always
     * read backend.server afresh instead of keeping a reference.
     */
    @Rule
    public TestApp.Backend backend = new TestApp.Backend();
    /**
     * Holds the edited seed files written by restartWith; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // ---- packs ----

    @Test
    public void packsAreListedPageByPageAndOneOpensInDetail() throws Exception {
        // Adds 22 deep copies of the first seeded pack, with ids 300 to 321 and names "Extra pack
        // 0" to "Extra pack 21". The later count of 25 after loading the next page shows that
        // three packs were seeded before.
        restartWith(seed -> {
            JsonArray packs = seed.getAsJsonArray("voucherPacks");
            for (int i = 0; i < 22; i++) {
                // deepCopy is needed because adding the same JsonObject and then changing it would
                // rename the original pack as well.
                JsonObject copy = packs.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("voucherPackId", String.valueOf(300 + i));
                copy.addProperty("name", "Extra pack " + i);
                packs.add(copy);
            }
        });
        VoucherActivity list = open(tapVoucherTile(TestApp.launch()), VoucherActivity.class);
        // The first page holds 20 packs, so a second page exists: 25 packs in all, 20 here and 5
        // more to come.
        assertEquals(20, rows(list));
        // Pulling from the end loads the next page and appends it, giving 20 + 5 = 25 rows.
        pull(list, true);
        TestApp.idleUntil(() -> rows(list) == 25, 10_000);
        // Pulling from the start reloads the first page and replaces the rows, so the count drops
        // back to 20.
        pull(list, false);
        TestApp.idleUntil(() -> rows(list) == 20, 10_000);

        VoucherDetailActivity detail = open(tapRow(list, "Urban Threads Rs 2,500 gift voucher"), VoucherDetailActivity.class);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Rs 2,500 at Urban Threads",
                "Rs 2,500.00", "Rs 2,300.00", "Urban Threads", "Buy", "Send as a gift")));
        // A pack that has not been bought shows no PIN; the PIN only appears for a purchased
        // voucher, as the paid card test checks.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_voucher_pin).getVisibility());
    }

    @Test
    public void anEmptyFirstPageShowsNoVouchers() throws Exception {
        Categories home = TestApp.launch();
        // The list is opened while the original seed is live, so it first shows the three seeded
        // packs.
        VoucherActivity list = open(tapVoucherTile(home), VoucherActivity.class);
        // The server is emptied only after the list is open, so only the refresh below meets an
        // empty first page.
        restartWith(seed -> seed.add("voucherPacks", new JsonArray()));
        pull(list, false);
        AlertActivityForResult alert = open(list, AlertActivityForResult.class);
        // The rows loaded before stay on screen; the empty refresh only raises the alert.
        assertEquals(3, rows(list));
        assertTrue(texts(alert).contains("There are no vouchers right now."));
        alert.findViewById(R.id.tv_confirm).performClick();
        // Robolectric does not hand results back by itself, so the alert's result code and intent
        // are passed to the list as the reply to the activity it started for a result.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        assertTrue(list.isFinishing());

        // With no packs on the server, tapping the tile again shows a plain alert instead of
        // opening the list.
        assertTrue(texts(open(tapVoucherTile(home), AlertActivity.class)).contains("There are no vouchers right now."));
    }

    // ---- buying ----

    @Test
    public void buyingNeedsSignInAndADirectPaymentBuysOnlyOncePaid() throws Exception {
        VoucherDetailActivity detail = openPack("Urban Threads Rs 2,500 gift voucher");
        detail.findViewById(R.id.btn_buy).performClick();
        // Signed out, buying only raises the sign-in prompt.
        open(detail, AlertActivitySignIn.class);

        signIn();
        detail.findViewById(R.id.btn_buy).performClick();
        PaymentMethodActivity methods = open(detail, PaymentMethodActivity.class);
        for (int overlay : new int[]{R.id.rly_clickable_ez, R.id.rly_clickable_add_to_bill, R.id.rly_clickable_open_ipg}) {
            // Each of the three overlays is visible, while the star points overlay below is
            // INVISIBLE; the test asserts the two states separately.
            assertEquals(View.VISIBLE, methods.findViewById(overlay).getVisibility());
        }
        assertEquals(View.INVISIBLE, methods.findViewById(R.id.rly_clickable_star_points).getVisibility());
        methods.findViewById(R.id.rly_clickable_ez).performClick();
        VoucherConfirmPaymentActivity confirm = open(methods, VoucherConfirmPaymentActivity.class);
        // The asserted figures agree: 2.5% of Rs 2,400.00 is Rs 60.00, and Rs 2,300.00 + Rs 100.00
        // = Rs 2,400.00.
        assertTrue(texts(confirm).containsAll(Arrays.asList("Urban Threads Rs 2,500 gift voucher", "Rs 2,400.00",
                "Rs 100.00", "eZ cash fee (2.5%)", "Rs 60.00")));
        // Reaching the confirm screen has already reserved a voucher with the server, as
        // RES000001, and the chosen overlay is sent as payment option "1".
        assertEquals("1", backend.server.reservations().get("RES000001").paymentOption);

        confirm.findViewById(R.id.btn_buy).performClick();
        AlertActivity unpaid = open(confirm, AlertActivity.class);
        assertTrue(texts(unpaid).contains("The payment was not completed. The voucher was not purchased."));
        // An unpaid purchase leaves the reservation HELD and creates no voucher, so the same
        // confirm screen can try again.
        assertEquals("HELD", backend.server.reservations().get("RES000001").state);
        assertTrue(backend.server.vouchers().isEmpty());

        // Marking the reservation paid on the server makes the second press of Buy succeed.
        backend.server.markPaid("RES000001");
        confirm.findViewById(R.id.btn_buy).performClick();
        open(confirm, VoucherPurchaseSuccess.class);
        assertTrue(confirm.isFinishing());
        BackendServer.PurchasedVoucher bought = backend.server.vouchers().get(0);
        assertEquals("1001", bought.customerId);
        assertEquals("202", bought.voucherPackId);
    }

    @Test
    public void cancelBackAndToolbarOnTheConfirmScreenReleaseTheReservation() throws Exception {
        signIn();
        // Star points hides the tax and commission block, unlike the two fee-based methods checked
        // next.
        VoucherConfirmPaymentActivity starPoints = confirm(R.id.rly_clickable_star_points);
        assertEquals(View.GONE, starPoints.findViewById(R.id.lay_tax_commission).getVisibility());
        starPoints.findViewById(R.id.tv_cancel).performClick();
        TestApp.idleUntil(starPoints::isFinishing, 10_000);

        VoucherConfirmPaymentActivity bill = confirm(R.id.rly_clickable_add_to_bill);
        // Pack price Rs 950.00 × 1.5% = Rs 14.25.
        assertTrue(texts(bill).containsAll(Arrays.asList("Add to bill fee (1.5%)", "Rs 14.25")));
        bill.onBackPressed();
        TestApp.idleUntil(bill::isFinishing, 10_000);

        VoucherConfirmPaymentActivity ez = confirm(R.id.rly_clickable_ez);
        navigationButton(ez).performClick();
        TestApp.idleUntil(ez::isFinishing, 10_000);

        // Cancel, back and the toolbar's up button each release the reservation their own confirm
        // screen made, giving three reservations, all RELEASED.
        for (BackendServer.Reservation res : backend.server.reservations().values()) {
            assertEquals(res.reserveId, "RELEASED", res.state);
        }
        assertEquals(3, backend.server.reservations().size());
    }

    @Test
    public void anUnpaidCardPaymentEndsOnTheFailScreenWhichReleasesTheReservation() throws Exception {
        signIn();
        OpenIpgActivity ipg = cardPayment();
        VoucherPurchaseFails fails = open(ipg, VoucherPurchaseFails.class);
        // The card activity finishes when it hands over to the fail screen, yet the reservation is
        // still HELD until the fail screen's button is pressed.
        assertTrue(ipg.isFinishing());
        assertEquals("HELD", backend.server.reservations().get("RES000001").state);
        fails.findViewById(R.id.btn_success).performClick();
        TestApp.idleUntil(fails::isFinishing, 10_000);
        assertEquals("RELEASED", backend.server.reservations().get("RES000001").state);
        assertTrue(backend.server.vouchers().isEmpty());
    }

    @Test
    public void aPaidCardPaymentBuysTheVoucherThatShowsWithItsPinInMyVouchers() throws Exception {
        signIn();
        // Marking the gateway transaction paid before the flow starts makes the end page lead to
        // the payment step instead of the fail screen.
        backend.server.markPaid("TXN000001");
        IpgMakePaymentActivity pay = open(cardPayment(), IpgMakePaymentActivity.class);
        open(pay, VoucherPurchaseSuccess.class);
        BackendServer.PurchasedVoucher bought = backend.server.vouchers().get(0);
        assertEquals("PURCHASED", backend.server.reservations().get("RES000001").state);

        // A fresh launch reads my vouchers from the server, so the list holds the one voucher just
        // bought.
        PurchasedVouchersActivity mine = openMyVouchers(TestApp.launch());
        assertEquals(1, rows(mine));
        VoucherDetailActivity detail = open(tapRow(mine, "Pizza House Rs 1,000 voucher"), VoucherDetailActivity.class);
        // The PIN shown is the one the server stored with the purchase, and the buy button is
        // hidden for an owned voucher.
        assertEquals(bought.pin, ((TextView) detail.findViewById(R.id.tv_voucher_pin)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_buy).getVisibility());
    }

    // ---- my vouchers and gifts ----

    @Test
    public void myVouchersNeedSignInAndArePagedFromTheServer() throws Exception {
        Categories signedOut = TestApp.launch();
        openMyVouchersMenu(signedOut);
        // Signed out, the my vouchers menu entry only raises the sign-in prompt.
        open(signedOut, AlertActivitySignIn.class);
        signIn();
        Categories none = TestApp.launch();
        openMyVouchersMenu(none);
        // Signed in with no purchases, the menu entry shows an alert instead of the list.
        assertTrue(texts(open(none, AlertActivity.class)).contains("You have not bought any vouchers yet."));

        // Raises the first seeded pack's stock to 30, above the 21 purchases made next, so that
        // paging can be checked.
        restartWith(seed -> seed.getAsJsonArray("voucherPacks").get(0).getAsJsonObject().addProperty("stock", 30));
        for (int i = 0; i < 21; i++) {
            buyOverHttp();
        }
        PurchasedVouchersActivity mine = openMyVouchers(TestApp.launch());
        // 21 purchases give a first page of 20 and a second page of 1.
        assertEquals(20, rows(mine));
        pull(mine, true);
        TestApp.idleUntil(() -> rows(mine) == 21, 10_000);
        pull(mine, false);
        TestApp.idleUntil(() -> rows(mine) == 20, 10_000);
    }

    @Test
    public void aGiftChecksNumberAndMessageAndTheBroadcastRefreshesTheScreens() throws Exception {
        // Buys over HTTP before signing in, since buyOverHttp sends no client state and names the
        // buyer in its own request.
        buyOverHttp();
        signIn();
        PurchasedVouchersActivity mine = openMyVouchers(TestApp.launch());
        // An unsent voucher offers GIFT in the list, which later turns to GIFTED.
        assertTrue(texts(mine).contains("GIFT"));
        VoucherDetailActivity detail = open(tapRow(mine, "Pizza House Rs 1,000 voucher"), VoucherDetailActivity.class);
        detail.findViewById(R.id.btn_gift).performClick();
        SendGiftActivity closed = open(detail, SendGiftActivity.class);
        navigationButton(closed).performClick();
        // The toolbar's up button closes the gift screen without sending anything.
        assertTrue(closed.isFinishing());
        detail.findViewById(R.id.btn_gift).performClick();
        SendGiftActivity gift = open(detail, SendGiftActivity.class);
        assertTrue(texts(gift).containsAll(Arrays.asList("Pizza House Rs 1,000 voucher", "Nimal Perera")));

        EditText phone = gift.findViewById(R.id.textReceiverPhone);
        EditText message = gift.findViewById(R.id.textMessage);
        // A blank number, a number with another prefix and a number one digit short are each
        // refused with an alert. Afterwards a blank entry is cleared to "" and the others are kept
        // as typed.
        for (String wrong : new String[]{" ", "0741234567", "077123456"}) {
            phone.setText(wrong);
            gift.findViewById(R.id.btnSendGift).performClick();
            assertTrue(wrong, texts(open(gift, AlertActivity.class)).contains("Please enter a valid mobile number."));
            assertEquals(wrong.trim().isEmpty() ? "" : wrong, phone.getText().toString());
        }
        phone.setText("0777654321");
        gift.findViewById(R.id.btnSendGift).performClick();
        // A valid number without a message is refused by setting an error on the message field,
        // not by an alert.
        assertEquals("Please add a message.", String.valueOf(message.getError()));
        // The short idle gives any request time to reach the server, so the check below would
        // catch a gift sent anyway.
        TestApp.idle(200);
        assertFalse(backend.server.vouchers().get(0).gifted);

        // Contact permission is granted first so that the contact button starts the picker at once
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        gift.findViewById(R.id.buttonContact).performClick();
        Intent pick = shadowOf(gift).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());

        message.setText("Happy birthday");
        gift.findViewById(R.id.btnSendGift).performClick();
        ActivitySuccess done = open(gift, ActivitySuccess.class);
        assertTrue(texts(done).contains("Gift sent"));
        BackendServer.PurchasedVoucher sent = backend.server.vouchers().get(0);
        assertTrue(sent.gifted);
        // The local number 0777654321 is stored as +94777654321.
        assertEquals("+94777654321", sent.giftReceiverNumber);
        assertEquals("Happy birthday", sent.giftGreeting);
        // The already open list refreshes itself after the gift is sent, and the detail screen
        // hides its gift button.
        TestApp.idleUntil(() -> texts(mine).contains("GIFTED"), 10_000);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_gift).getVisibility());
    }

    @Test
    public void giftingANewVoucherNeedsSignInAndBuysItBeforeTheGiftScreen() throws Exception {
        VoucherDetailActivity detail = openPack("Pizza House Rs 1,000 voucher");
        detail.findViewById(R.id.btn_gift).performClick();
        open(detail, AlertActivitySignIn.class);
        signIn();
        detail.findViewById(R.id.btn_gift).performClick();
        PaymentMethodActivity methods = open(detail, PaymentMethodActivity.class);
        // Star points has no fees, so paying needs only the reservation marked paid below.
        methods.findViewById(R.id.rly_clickable_star_points).performClick();
        VoucherConfirmPaymentActivity confirm = open(methods, VoucherConfirmPaymentActivity.class);
        backend.server.markPaid("RES000001");
        confirm.findViewById(R.id.btn_buy).performClick();
        // Once paid, gifting a new pack goes straight on to the gift screen instead of the success
        // screen.
        SendGiftActivity gift = open(confirm, SendGiftActivity.class);
        ((EditText) gift.findViewById(R.id.textReceiverPhone)).setText("771112223");
        ((EditText) gift.findViewById(R.id.textMessage)).setText("For you");
        gift.findViewById(R.id.btnSendGift).performClick();
        open(gift, ActivitySuccess.class);
        // A nine-digit number without its leading zero, 771112223, is accepted and stored as
        // +94771112223.
        assertEquals("+94771112223", backend.server.vouchers().get(0).giftReceiverNumber);
    }

    // ---- helpers ----

    private static void signIn() {
        // Writes the customer straight into local storage; screens started afterwards see a
        // signed-in user.
        DappUtils.saveCustomerData(RuntimeEnvironment.getApplication(), CUSTOMER);
    }

    private static Categories tapVoucherTile(Categories home) {
        GridView grid = home.findViewById(R.id.gridView1);
        // Clicks grid position 4, the voucher tile; getChildAt(4) relies on the grid having been
        // laid out by launch.
        grid.performItemClick(grid.getChildAt(4), 4, grid.getItemIdAtPosition(4));
        return home;
    }

    private static VoucherDetailActivity openPack(String name) throws Exception {
        // Launches the dashboard, opens the voucher list and the named pack's detail; the pack's
        // row must be visible without scrolling.
        return open(tapRow(open(tapVoucherTile(TestApp.launch()), VoucherActivity.class), name), VoucherDetailActivity.class);
    }

    /** From the launched app to the confirm screen of pack 201 with the payment method behind this overlay. */
    private static VoucherConfirmPaymentActivity confirm(int overlay) throws Exception {
        // The pack sold for Rs 950.00, used by every confirm-screen test.
        VoucherDetailActivity detail = openPack("Pizza House Rs 1,000 voucher");
        detail.findViewById(R.id.btn_buy).performClick();
        PaymentMethodActivity methods = open(detail, PaymentMethodActivity.class);
        methods.findViewById(overlay).performClick();
        return open(methods, VoucherConfirmPaymentActivity.class);
    }

    /** Open IPG: confirm, the gateway page as the WebView loads it, then its end page. */
    private OpenIpgActivity cardPayment() throws Exception {
        // Card payment through the open IPG overlay; the transaction created for it is TXN000001.
        VoucherConfirmPaymentActivity confirm = confirm(R.id.rly_clickable_open_ipg);
        confirm.findViewById(R.id.btn_buy).performClick();
        OpenIpgActivity ipg = open(confirm, OpenIpgActivity.class);
        WebView web = ipg.findViewById(R.id.webview);
        String start = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://pay.example:8080/gateway/IpgRequest?id=TXN000001", start);
        // Fetching the start page checks that the gateway was given the pack price of Rs 950.00.
        assertTrue(http(start, null).contains("Amount: Rs 950.00"));
        // The Robolectric WebView does not load pages, so each load is reported to the app's
        // client by hand, start page first.
        shadowOf(web).getWebViewClient().onPageFinished(web, start);
        // Posting the transaction id to the end page completes the gateway step on the server
        // before the app is told the end page has loaded.
        http(GATEWAY_END, "id=TXN000001");
        shadowOf(web).getWebViewClient().onPageFinished(web, GATEWAY_END);
        return ipg;
    }

    private static PurchasedVouchersActivity openMyVouchers(Categories home) throws Exception {
        openMyVouchersMenu(home);
        return open(home, PurchasedVouchersActivity.class);
    }

    private static void openMyVouchersMenu(Categories home) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Runs the drawer's menu action directly, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.menu_action_my_vouchers, 0);
    }

    /** A paid purchase of pack 201 for customer 1001 straight at the backend. */
    private void buyOverHttp() throws Exception {
        // Reserves pack 201 with payment option "2" and reads reserveId from the response object.
        String reserve = http("http://api.example:4080/sym/rs/vouchers/1.0/voucher/reserve",
                "{\"request\":{\"voucherPackId\":\"201\",\"paymentOption\":\"2\"}}");
        String reserveId = new JsonParser().parse(reserve).getAsJsonObject().getAsJsonObject("response").get("reserveId").getAsString();
        // The reservation must be paid before the purchase call below succeeds.
        backend.server.markPaid(reserveId);
        http("http://api.example:4080/sym/rs/vouchers/1.0/voucher/purchase", "{\"request\":{\"voucherPackId\":\"201\",\"reserveId\":\""
                + reserveId + "\",\"buyerMSISDN\":\"771234567\",\"paymentOption\":\"2\"}}");
    }

    private static String http(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            // A body starting with "{" is sent as JSON, anything else as a form; a null body makes
            // a plain GET.
            connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Fails the test on any status other than 200, naming the URL.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body makes Scanner throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Restarts the backend stand-in on a changed copy of the seed. */
    private void restartWith(Consumer<JsonObject> change) throws Exception {
        // The seed path is relative to the working directory the tests run in.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File dir = folder.newFolder();
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped before the new one starts.
        backend.server.stop();
        System.setProperty("backend.data", dir.getPath());
        try {
            backend.server = BackendServer.start();
        } finally {
            // The property is cleared even if the start fails, so later starts read the default
            // data.
            System.clearProperty("backend.data");
        }
    }

    /** Runs the app until {@code from} has started an activity of this type (skipping others), and starts it. */
    private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // A one-element array lets the lambda keep the match between polls.
        Intent[] found = new Intent[1];
        try {
            TestApp.idleUntil(() -> {
                Intent next;
                // Drains the activities started by from, dropping each of another type, until one
                // of the wanted type turns up.
                while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }, 10_000);
        } catch (AssertionError e) {
            // Wraps the timeout so the failure names both screens.
            throw new AssertionError(from.getClass().getSimpleName() + " did not start " + type.getSimpleName(), e);
        }
        // Starts the found intent and casts the result, so callers get the typed activity.
        return type.cast(TestApp.start(found[0]));
    }

    private static View navigationButton(Activity activity) {
        android.view.ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation (up) button is its first ImageButton child.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // Throws when the toolbar has no such button.
        throw new AssertionError("no navigation button");
    }

    private static List<String> texts(Activity activity) {
        return TestApp.texts(activity.getWindow().getDecorView());
    }

    private static int rows(Activity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        // Counts the wrapped adapter, so the pull-to-refresh header and footer views are not
        // counted as rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static Activity tapRow(Activity activity, String text) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        // Only rows currently on screen are searched; a row scrolled out of view fails with an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestApp.withText(row, text) != null) {
                // Child index i is converted to an adapter position by adding the first visible
                // position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return activity;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Drags the list as a finger does (the first drags scroll it to that edge) until it starts refreshing. */
    private static void pull(Activity activity, boolean fromEnd) {
        PullToRefreshListView list = activity.findViewById(R.id.listView);
        // Starts 10 px from the chosen edge and moves 40 px per step; after ten moves a pull from
        // the end has travelled 400 px upward, from height − 10 to height − 410.
        float x = list.getWidth() / 2f, y = fromEnd ? list.getHeight() - 10 : 10, dy = fromEnd ? -40 : 40;
        for (int tries = 0; tries < 5; tries++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, y + dy * 10, 0));
            // Stops as soon as a refresh starts; otherwise idles 50 ms and tries again, up to five
            // drags.
            if (list.isRefreshing()) {
                return;
            }
            TestApp.idle(50);
        }
        throw new AssertionError("the list did not start refreshing");
    }
}
