package lk.ideahub.dapp.module.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.Calendar;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.framework.android.common.Logger;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView versionText;
    private TextView copyrightText;
    private Context context;

    /**
     * Hands the URL to whichever installed app handles a view intent for it; startActivity throws
     * if no app does.
     */
    private void openUrl(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                .parse(url));
        startActivity(intent);
    }

    private void initViews() {
        // Toolbar setup is wrapped so that a missing toolbar or drawable only logs, and the other
        // views still get wired.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            assert toolbar != null;
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow closes this screen instead of navigating up to a fixed
                    // parent.
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.log("I", "Error setting tool bar " + e.toString());
        }

        versionText = (TextView) findViewById(R.id.tv_version);

        ImageButton fb = (ImageButton) findViewById(R.id.btn_fb);
        assert fb != null;
        fb.setOnClickListener(this);

        ImageButton twt = (ImageButton) findViewById(R.id.btn_twt);
        assert twt != null;
        twt.setOnClickListener(this);

        ImageButton ytb = (ImageButton) findViewById(R.id.btn_play);
        assert ytb != null;
        ytb.setOnClickListener(this);

        ImageButton ist = (ImageButton) findViewById(R.id.btn_inst);
        assert ist != null;
        ist.setOnClickListener(this);

        ImageButton dri = (ImageButton) findViewById(R.id.btn_drib);
        assert dri != null;
        dri.setOnClickListener(this);

        Button call = (Button) findViewById(R.id.btn_call);
        assert call != null;
        call.setOnClickListener(this);

        Button sms = (Button) findViewById(R.id.btn_sms);
        assert sms != null;
        sms.setOnClickListener(this);

        Button email = (Button) findViewById(R.id.btn_email);
        assert email != null;
        email.setOnClickListener(this);

        copyrightText = (TextView) findViewById(R.id.tv_copy_right);

        TextView privacy = (TextView) findViewById(R.id.tv_privacy);
        assert privacy != null;
        privacy.setOnClickListener(this);

        TextView terms = (TextView) findViewById(R.id.tv_terms);
        assert terms != null;
        terms.setOnClickListener(this);


    }

    private void onCallClick() {
        requestCallPermission();
    }

    private void onSmsClick() {

        sendSms();

    }

    private void onEmailClick() {
        sendEmail();
    }


    private void sendEmail() {

        Intent email = new Intent(Intent.ACTION_SEND);

        // The rfc822 type limits the chooser to apps that handle email messages.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "DApp");
        // Wrapping the intent in a chooser makes the user pick the mail app each time.
        startActivity(Intent.createChooser(email, "Send Email"));


    }

    private void sendSms() {

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.setData(Uri.parse("sms:0700000000"));
        startActivity(sendIntent);

    }

    private void openTermsPage() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vouchers.company.example/pages/digitalvoucher/termsConditions.jsp"));
        startActivity(i);
    }

    private void openPrivacyPage() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vouchers.company.example/pages/digitalvoucher/privacyPolicy.jsp"));
        startActivity(i);

    }

    /**
     * Calls straight away when CALL_PHONE is already held. Otherwise it asks for the permission
     * under request code 224, and the call is placed later from onRequestPermissionsResult if the
     * user grants it.
     */
    void requestCallPermission() {

        Logger.log("I", "*** CALL_PHONE permission request ***");

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    224);

        } else {
            makeCall();
        }

    }

    /**
     * ACTION_CALL dials without user confirmation and needs CALL_PHONE, so the permission is
     * checked again here; any exception from startActivity is logged and dropped.
     */
    void makeCall() {

        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:0700000000"));
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            }

        } catch (Exception e) {
            Logger.log("I", "call error " + e);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids with no case of their own fall through to the default and are ignored.
        switch (v.getId()) {
            case R.id.btn_fb:
                openUrl("https://www.facebook.com/exampleapp");
                break;
            case R.id.btn_twt:
                openUrl("https://twitter.com/exampleapp/");
                break;
            case R.id.btn_play:
                openUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                break;
            case R.id.btn_inst:
                openUrl("https://www.instagram.com/exampleapp/");
                break;
            case R.id.btn_drib:
                openUrl("https://www.company.example/app/");
                break;
            case R.id.btn_call:
                onCallClick();
                break;
            case R.id.btn_sms:
                onSmsClick();
                break;
            case R.id.btn_email:
                onEmailClick();
                break;
            case R.id.tv_privacy:
                openPrivacyPage();
                break;
            case R.id.tv_terms:
                openTermsPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must be set before initViews, which uses it to load the toolbar icon, and before
        // requestCallPermission, which uses it to check the permission.
        context = this;

        initViews();
        String appVersion = DappUtils.getAppVersion();
        // The resource is used as a format pattern that takes the version string as its one
        // argument.
        String vs = String.format(getResources().getString(R.string.about_us_app_version), appVersion);
        versionText.setText(vs);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        String cInfo = String.format(getResources().getString(R.string._2016_dapp), String.valueOf(year));

        copyrightText.setText(cInfo);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code passed in requestCallPermission; any other code is ignored.
            case 224:

                // An empty result array, returned when the request is interrupted, and a denial
                // both leave the call unplaced with no message to the user.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    makeCall();

                }
                break;
        }
    }
}
