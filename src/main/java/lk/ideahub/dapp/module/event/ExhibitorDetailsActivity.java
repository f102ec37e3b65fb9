/*
 * Shows one exhibitor handed over as the intent_args_exhibitor extra. onCreate sets up the
 * toolbar, then initViews binds and styles the views, and only after that populateDetails fills
 * them, since it writes to the fields initViews sets. Optional fields with no value are hidden
 * with GONE so they take no space, and the logo loads through the app's shared Volley ImageLoader.
 */
package lk.ideahub.dapp.module.event;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.atlinkcom.mydeals.R;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.event.Exhibitor;
import lk.ideahub.framework.android.common.FontHelper;

public class ExhibitorDetailsActivity extends AppCompatActivity {

    private FontHelper textStyler = new FontHelper();

    private TextView titleText;
    private TextView nameText;

    private TextView stallText;
    private TextView descriptionText;
    private TextView emailText;
    private TextView phoneText;
    private TextView locationText;
    private NetworkImageView logoImage;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        imageLoader = AppController.getInstance().getImageLoader();
        // The exhibitor is used without a null check, so the extra must be present when this
        // activity starts.
        Exhibitor exhibitor = getIntent().getParcelableExtra("intent_args_exhibitor");

        initViews();
        populateDetails(exhibitor);
    }

    private void populateDetails(Exhibitor exhibitor) {
        // Name and description pass through fixUtf8Encoding; the email, phone and location are
        // shown as received.
        nameText.setText(DappUtils.fixUtf8Encoding(exhibitor.getName()));
        descriptionText.setText(DappUtils.fixUtf8Encoding(exhibitor.getDescription()));

        String stall = exhibitor.getStall();
        // Stall is also hidden when the server sent the literal text null in any letter case;
        // otherwise it is formatted into the template_stalls string.
        if (DappUtils.isNotEmpty(stall) && !stall.equalsIgnoreCase("null")) {
            stallText.setText(String.format(getString(R.string.template_stalls), stall));
        } else {
            stallText.setVisibility(View.GONE);
        }

        String email = exhibitor.getEmail();
        if (DappUtils.isNotEmpty(email)) {
            emailText.setText(email);
        } else {
            emailText.setVisibility(View.GONE);
        }

        String phone = exhibitor.getPhone();
        if (DappUtils.isNotEmpty(phone)) {
            phoneText.setText(phone);
        } else {
            phoneText.setVisibility(View.GONE);
        }

        String location = exhibitor.getLocation();
        if (DappUtils.isNotEmpty(location)) {
            locationText.setText(location);
        } else {
            locationText.setVisibility(View.GONE);
        }

        // The logo URL is built from the exhibitor's logo URL and logo name by
        // buildLogoImageUrlLogged, and NetworkImageView fetches it through the shared ImageLoader.
        String logoUrl = DappUtils.buildLogoImageUrlLogged(exhibitor.getLogoUrl(), exhibitor.getLogoName());
        logoImage.setImageUrl(logoUrl, imageLoader);
    }

    private void initViews() {
        // No text is set on titleText in this class; it only receives a typeface below.
        titleText = (TextView) findViewById(R.id.title);
        nameText = (TextView) findViewById(R.id.textViewName);
        stallText = (TextView) findViewById(R.id.textViewStall);
        descriptionText = (TextView) findViewById(R.id.textViewDescription);
        emailText = (TextView) findViewById(R.id.textViewEmail);
        phoneText = (TextView) findViewById(R.id.textViewPhone);
        locationText = (TextView) findViewById(R.id.textViewLocation);

        DappUtils.applyTypeface(titleText, textStyler.getRegularTypeface(this));
        // Only the name uses the bold typeface; every other text view uses the regular one.
        DappUtils.applyTypeface(nameText, textStyler.getBoldTypeface(this));
        DappUtils.applyTypeface(descriptionText, textStyler.getRegularTypeface(this));
        DappUtils.applyTypeface(stallText, textStyler.getRegularTypeface(this));
        DappUtils.applyTypeface(emailText, textStyler.getRegularTypeface(this));
        DappUtils.applyTypeface(phoneText, textStyler.getRegularTypeface(this));
        DappUtils.applyTypeface(locationText, textStyler.getRegularTypeface(this));

        logoImage = (NetworkImageView) findViewById(R.id.imageViewLogo);
    }

    /**
     * The toolbar's up button arrives as android.R.id.home and acts like the back key; other items
     * go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean bool;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                bool = true;
                break;
            default:
                bool = super.onOptionsItemSelected(menuItem);
                break;
        }
        return bool;
    }
}
