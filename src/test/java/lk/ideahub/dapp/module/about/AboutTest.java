/*
 * Walks the About screen, reached through the dashboard's navigation drawer. It clicks each
 * control and reads the intent it started from the activity's shadow. The viewed helper handles
 * controls that open an address; email and call are checked inline, and the call includes its
 * CALL_PHONE permission round trip.
 */
package lk.ideahub.dapp.module.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;

import com.atlinkcom.mydeals.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import lk.ideahub.dapp.TestApp;

/** The About screen, opened from the dashboard's drawer: each link and button hands over to another app. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Gives the launch a running backend, started fresh for each test.
     */
    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void linksAndButtonsOpenTheBrowserDialerSmsAndEmail() throws Exception {
        Activity dashboard = TestApp.launch();
        // Drains every intent the dashboard queued at start-up, so each later read sees only what
        // the following click started.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // What the dashboard opened on its start is not this test's concern.
        }
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_action_about_us, 0);
        // follow starts the activity the drawer action just requested, and fails if there was
        // none.
        AboutActivity about = TestApp.follow(dashboard);

        assertEquals("https://www.facebook.com/exampleapp", viewed(about, R.id.btn_fb));
        assertEquals("https://twitter.com/exampleapp/", viewed(about, R.id.btn_twt));
        // Checks the accessibility label where the view id alone does not say which service the
        // button opens.
        assertEquals("YouTube", about.findViewById(R.id.btn_play).getContentDescription());
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", viewed(about, R.id.btn_play));
        assertEquals("https://www.instagram.com/exampleapp/", viewed(about, R.id.btn_inst));
        assertEquals("Web site", about.findViewById(R.id.btn_drib).getContentDescription());
        assertEquals("https://www.company.example/app/", viewed(about, R.id.btn_drib));
        assertEquals("http://vouchers.company.example/pages/digitalvoucher/privacyPolicy.jsp", viewed(about, R.id.tv_privacy));
        assertEquals("http://vouchers.company.example/pages/digitalvoucher/termsConditions.jsp", viewed(about, R.id.tv_terms));
        assertEquals("sms:0700000000", viewed(about, R.id.btn_sms));

        about.findViewById(R.id.btn_email).performClick();
        // The email button starts a chooser, and the ACTION_SEND intent it offers sits in its
        // EXTRA_INTENT extra.
        Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Arrays.toString turns the one-address array into a single comparable string.
        assertEquals("[support@company.example]", Arrays.toString(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        // The call asks for CALL_PHONE first and dials once it is granted.
        about.findViewById(R.id.btn_call).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(about).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the test plays both the grant and the result
        // callback itself. Granting first keeps the application's permission state in line with
        // the result passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.onRequestPermissionsResult(shadowOf(about).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(about).getNextStartedActivity();
        // Joining action and data into one string shows both in a single failure message.
        assertEquals(Intent.ACTION_CALL + " tel:0700000000", call.getAction() + " " + call.getDataString());
    }

    /** Clicks the view and returns the address of the ACTION_VIEW intent it started. */
    private static String viewed(Activity about, int id) {
        // Each call takes the intent the click just queued, so every control passed here must
        // start exactly one activity per click.
        about.findViewById(id).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
