/*
 * Drives the account screens from the dashboard's Sign in button through to a stored customer,
 * against a backend whose issued OTPs the tests read back. signIn and signUp fill the form and
 * return the intent for the OTP screen, and verify submits a code. awaitStart runs the main looper
 * and worker threads until the app starts a given activity, which is how each network answer is
 * waited out. Alerts are read by starting the alert activity and reading its message view.
 */
package lk.ideahub.dapp.module.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityAlreadySignedUp;
import lk.ideahub.dapp.module.alert.AlertActivityFieldError;
import lk.ideahub.dapp.module.alert.AlertActivityNewSignUp;
import lk.ideahub.dapp.module.alert.AlertActivitySignOut;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.categories.Categories;

/** Sign up, sign in, OTP (verify, resend, SMS fill) and sign out, from the dashboard's Sign in button. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    /**
     * The Robolectric application of the current test, used for preferences, DappUtils and
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewUserSignsUpWithTheOtpAndThenShowsInTheDrawer() throws Exception {
        // Set to true so the check after sign-up can show that completing it resets the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sentTokenToServer", true).commit();
        // The number goes in with spaces and a leading zero; the OTP screen and the backend see it
        // as +94712345678.
        Intent otp = signUp("kamal", "silva", "071 234 5678");
        assertTrue(otp.getBooleanExtra("bdl_new_sign_up", false));
        ValidateOtpActivity validate = (ValidateOtpActivity) TestApp.start(otp);
        // The OTP screen repeats the number in spaced international form.
        assertTrue(text(validate, R.id.txtVw2).contains("+94 71 234 5678"));

        // Reads the code the backend issued for that number and submits it.
        verify(validate, backend.server.lastOtpFor("+94712345678"));
        Intent home = awaitStart(Categories.class);
        Customer stored = DappUtils.getCustomerData(app);
        assertEquals("+94712345678", stored.getPhone1());
        assertEquals("kamal", stored.getFirstName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", true));

        Activity dashboard = TestApp.start(home);
        // The welcome alert capitalises the first name typed as "kamal".
        assertEquals("Welcome Kamal", text(TestApp.start(awaitStart(AlertActivityNewSignUp.class)), R.id.tv_header));
        View header = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Kamal Silva", ((TextView) header.findViewById(R.id.tv_nav_draw_full_name)).getText().toString());
        assertEquals("+94 71 234 5678", ((TextView) header.findViewById(R.id.tv_nav_draw_mobile_no)).getText().toString());
        // Once a customer is stored, the same button reads Sign out.
        assertEquals("Sign out", text(dashboard, R.id.btn_sign_in));
    }

    @Test
    public void aKnownUserSignsInWithTheOtp() throws Exception {
        Intent otp = signIn("0771234567");
        // TYPE and bdl_new_sign_up tell the OTP screen which path it is on.
        assertEquals("SIGN_IN", otp.getStringExtra("TYPE"));
        assertFalse(otp.getBooleanExtra("bdl_new_sign_up", true));

        verify((ValidateOtpActivity) TestApp.start(otp), backend.server.lastOtpFor("+94771234567"));
        Intent home = awaitStart(Categories.class);
        assertFalse(home.getBooleanExtra("bdl_new_sign_up", true));
        // 1001 is the customer id the backend holds for +94771234567.
        assertEquals("1001", DappUtils.getCustomerData(app).getCustomerId());
    }

    @Test
    public void resendMakesANewOtpOnTheSignInAndTheSignUpPath() throws Exception {
        ValidateOtpActivity signingIn = (ValidateOtpActivity) TestApp.start(signIn("0771234567"));
        signingIn.findViewById(R.id.tv_resend).performClick();
        assertEquals(app.getString(R.string.et_re_send_otp_txt), alertMessage(AlertActivity.class));

        ValidateOtpActivity signingUp = (ValidateOtpActivity) TestApp.start(signUp("kamal", "silva", "0712345678"));
        signingUp.findViewById(R.id.tv_resend).performClick();
        assertEquals(app.getString(R.string.et_re_send_otp_txt), alertMessage(AlertActivity.class));

        // Each path sends two OTPs, one on submit and one on resend. The new sign-up gets the next
        // customer id, 1002.
        assertEquals("[1001 SIGN_IN, 1001 SIGN_IN, 1002 SIGN_UP, 1002 SIGN_UP]", sent());
        // Verifies with the newest code, the one issued by the resend.
        verify(signingUp, backend.server.lastOtpFor("+94712345678"));
        awaitStart(Categories.class);
    }

    @Test
    public void anIncomingSmsFillsTheOtpField() throws Exception {
        ValidateOtpActivity validate = (ValidateOtpActivity) TestApp.start(signIn("0771234567"));
        String code = backend.server.lastOtpFor("+94771234567");
        // Builds an SMS_RECEIVED broadcast with a PDU array and its 3gpp format.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[] {deliverPdu("+94770000001", "Your code is " + code + ". Ref 99")});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // The receiver and the field update run on the looper, so the app is idled before the
        // field is read.
        TestApp.idle(100);
        assertEquals(code, ((EditText) validate.findViewById(R.id.et_otp)).getText().toString());

        // A longer number after the code, such as a reference, does not take its place.
        sms.putExtra("pdus", new Object[] {deliverPdu("+94770000001", "Your code is " + code + ". Ref 20261217")});
        app.sendBroadcast(sms);
        TestApp.idle(100);
        assertEquals(code, ((EditText) validate.findViewById(R.id.et_otp)).getText().toString());
    }

    @Test
    public void signOutFromTheDashboardClearsTheCustomerAndOpensSignIn() throws Exception {
        // Stores a signed-in customer directly, in the JSON form DappUtils keeps.
        DappUtils.saveCustomerData(app, "{\"customerId\":\"1001\",\"firstName\":\"Nimal\",\"lastName\":\"Perera\",\"phone1\":\"+94771234567\"}");
        Activity dashboard = TestApp.launch();
        // With a customer stored, this button asks to sign out instead of opening sign in.
        dashboard.findViewById(R.id.btn_sign_in).performClick();
        Activity alert = TestApp.start(awaitStart(AlertActivitySignOut.class));
        assertTrue(text(alert, R.id.tv_message).contains("+94 77 123 4567"));

        alert.findViewById(R.id.btn_yes).performClick();
        Intent signIn = awaitStart(SignInActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK leaves no earlier screen behind sign in.
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(DappUtils.getCustomerData(app));
    }

    @Test
    public void anInvalidNumberAndAnEmptyOtpAreRefusedWithAFieldError() throws Exception {
        SignInActivity signIn = openSignIn();
        assertEquals("Sri Lanka", text(signIn, R.id.tv_country));
        // Opens the country dialog; the assertion below shows item 5 of its list is United
        // Kingdom.
        signIn.findViewById(R.id.tv_country).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_country_list)).performItemClick(null, 5, 5);
        assertEquals("United Kingdom", text(signIn, R.id.tv_country));
        // A Sri Lankan number, checked for the chosen country.
        ((EditText) signIn.findViewById(R.id.et_mobile_number)).setText("0771234567");
        signIn.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.error_invalid_number), alertMessage(AlertActivityFieldError.class));
        // The app refuses the number before making any request, so the backend sent no OTP.
        assertTrue(backend.server.sentOtps().isEmpty());

        ValidateOtpActivity validate = (ValidateOtpActivity) TestApp.start(signIn("0771234567"));
        // A code made of a single space counts as missing.
        verify(validate, " ");
        assertEquals(app.getString(R.string.error_otp_required), alertMessage(AlertActivityFieldError.class));
    }

    @Test
    public void theServersRefusalsShowItsMessageOrTheAlreadySignedUpAlert() throws Exception {
        SignInActivity unknown = openSignIn();
        ((EditText) unknown.findViewById(R.id.et_mobile_number)).setText("0712345678");
        unknown.findViewById(R.id.btn_submit).performClick();
        // The backend's refusal message is shown as sent.
        assertEquals("This mobile number is not signed up. Please sign up.", alertMessage(AlertActivity.class));

        ValidateOtpActivity validate = (ValidateOtpActivity) TestApp.start(signIn("0771234567"));
        // Picks a six-digit code that always differs from the issued one: 111111 when the issued
        // code is 000000, and 000000 otherwise.
        verify(validate, backend.server.lastOtpFor("+94771234567").equals("000000") ? "111111" : "000000");
        assertEquals("The OTP is incorrect", alertMessage(AlertActivity.class));
        // A wrong OTP stores no customer.
        assertNull(DappUtils.getCustomerData(app));

        SignInActivity signIn = openSignIn();
        // Switches the form to sign up. Submitting a number the backend already knows leads to the
        // already-signed-up alert, whose yes button goes to sign in.
        signIn.findViewById(R.id.tv_toggle_mode).performClick();
        ((EditText) signIn.findViewById(R.id.et_mobile_number)).setText("0771234567");
        signIn.findViewById(R.id.btn_submit).performClick();
        Activity already = TestApp.start(awaitStart(AlertActivityAlreadySignedUp.class));
        already.findViewById(R.id.btn_yes).performClick();
        awaitStart(SignInActivity.class);
    }

    /**
     * Each call launches a new dashboard and goes through its Sign in button, so the helpers built
     * on it start from the same screen.
     */
    private SignInActivity openSignIn() throws Exception {
        Activity dashboard = TestApp.launch();
        dashboard.findViewById(R.id.btn_sign_in).performClick();
        return (SignInActivity) TestApp.start(awaitStart(SignInActivity.class));
    }

    /** Signs in with the number from the dashboard; returns the intent for the OTP screen. */
    private Intent signIn(String number) throws Exception {
        // Launches, fills only the number and submits, then waits for the OTP screen's intent.
        SignInActivity signIn = openSignIn();
        ((EditText) signIn.findViewById(R.id.et_mobile_number)).setText(number);
        signIn.findViewById(R.id.btn_submit).performClick();
        return awaitStart(ValidateOtpActivity.class);
    }

    private Intent signUp(String first, String last, String number) throws Exception {
        SignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.tv_toggle_mode).performClick();
        ((EditText) signIn.findViewById(R.id.et_first_name)).setText(first);
        ((EditText) signIn.findViewById(R.id.et_last_name)).setText(last);
        ((EditText) signIn.findViewById(R.id.et_mobile_number)).setText(number);
        ((EditText) signIn.findViewById(R.id.et_email)).setText(first + "@mail.example");
        signIn.findViewById(R.id.btn_submit).performClick();
        return awaitStart(ValidateOtpActivity.class);
    }

    /**
     * Fills the OTP field and presses next; the caller waits for whatever follows.
     */
    private static void verify(ValidateOtpActivity validate, String code) {
        ((EditText) validate.findViewById(R.id.et_otp)).setText(code);
        validate.findViewById(R.id.btn_nxt).performClick();
    }

    /**
     * Lists each OTP the backend sent as "customerId purpose", in the order sentOtps returns them,
     * for a single string comparison.
     */
    private String sent() {
        List<String> out = new ArrayList<>();
        for (BackendServer.SentOtp otp : backend.server.sentOtps()) {
            out.add(otp.customerId + " " + otp.purpose);
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for that alert activity, starts it and returns its message text.
     */
    private static String alertMessage(Class<? extends Activity> type) throws Exception {
        return text(TestApp.start(awaitStart(type)), R.id.tv_message);
    }

    /** Runs the app until it starts an activity of that type (others it started are passed over). */
    private static Intent awaitStart(Class<? extends Activity> type) {
        // A one-element array lets the lambda store the match, since a captured local cannot be
        // reassigned.
        Intent[] found = new Intent[1];
        TestApp.idleUntil(() -> {
            Intent next;
            // Drains queued intents only until a match; once one is found, draining stops and any
            // remaining intents stay queued.
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            // Returning false keeps idleUntil stepping the app; it fails with an AssertionError
            // after ten seconds.
            return found[0] != null;
        }, 10_000);
        return found[0];
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text) from an international number. */
    private static byte[] deliverPdu(String from, String body) {
        // Drops the leading plus, because the type byte 91 below marks the number as
        // international.
        String digits = from.substring(1);
        // 00 is a zero-length SMSC field, and 04 is the first octet of an SMS-DELIVER.
        StringBuilder hex = new StringBuilder("0004");
        // The address length counts digits, not bytes: "94770000001" has 11, written 0B, followed
        // by type 91.
        hex.append(String.format("%02X91", digits.length()));
        // An odd digit count is padded with F so the number fills whole bytes.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        // Semi-octet order swaps each pair, so "94770000001F" becomes "4977000000F1".
        for (int i = 0; i < padded.length(); i += 2) {
            hex.append(padded.charAt(i + 1)).append(padded.charAt(i));
        }
        // Protocol identifier 00 and data coding scheme 08 (UCS-2), then a fixed seven-byte
        // service-centre timestamp.
        hex.append("0008").append("52101012000000");
        // UCS-2 is written as UTF-16BE, two bytes per character for these bodies.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The user data length counts bytes and must fit one hex pair (at most 255), so bodies
        // stay within 127 characters.
        hex.append(String.format("%02X", text.length));
        for (byte b : text) {
            hex.append(String.format("%02X", b));
        }
        // Every two hex digits become one byte; for example, "0B" becomes 11.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }
}
