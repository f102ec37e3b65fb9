/*
 * Runs the sign-in and sign-up screen. onCreate wires the views to onClick, fills the country list
 * from assets and picks a starting country ISO. Clicks open the country picker, flip between the
 * two modes, or submit. Submitting formats the number for countryIso, builds a sign-in or sign-up
 * OTP request and posts it through Volley behind a loading dialog. The reply is parsed and either
 * opens ValidateOtpActivity or shows an alert. The fields countryIso, signUpMode and countries are
 * the state these steps share.
 */
package lk.ideahub.dapp.module.accounts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityAlreadySignedUp;
import lk.ideahub.dapp.module.alert.AlertActivityFieldError;
import lk.ideahub.dapp.module.bean.Country;
import lk.ideahub.dapp.module.bean.CountryList;
import lk.ideahub.dapp.module.bean.CountryListParser;
import lk.ideahub.dapp.module.bean.CustomerProfile;
import lk.ideahub.dapp.module.bean.MobileNumberRequest;
import lk.ideahub.dapp.module.bean.OtpSendParser;
import lk.ideahub.dapp.module.bean.SignInResponse;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

/**
 * Sign-in and sign-up screen. It checks the mobile number for the chosen country, asks the
 * backend to send an OTP and hands the customer it returns on to ValidateOtpActivity.
 */
public class SignInActivity extends Activity implements View.OnClickListener {

    /**
     * Prefixed to log messages so they name this class.
     */
    private String logTag = getClass().getSimpleName() + ": ";
    private Context context;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText mobileEditText;
    private EditText emailEditText;
    private TextView countryText;
    private Button submitButton;
    private TextView modeToggleText;
    /**
     * Filled once by loadCountries in onCreate and shared with the picker's adapter, so a picker
     * position is also an index into this list.
     */
    private LinkedList<Country> countries = new LinkedList<>();
    /**
     * Set in onCreate and replaced by a picker choice; submit formats the number for it and
     * showCountry displays it.
     */
    private String countryIso;
    /**
     * Starts in sign-in mode; only toggleMode flips it, and submit picks the request from it.
     */
    private boolean signUpMode = false;

    /**
     * The number is formatted for the chosen country, and a number that is not valid there shows
     * a field error and sends nothing. The other sign-up fields are sent as typed.
     */
    private void submit() {
        final Resources resources = getResources();
        // formatMobileNumber returns null when the number is not valid for countryIso, and that
        // null is what stops the send below.
        String mobileNumber = DappUtils.formatMobileNumber(mobileEditText.getText().toString().trim(), countryIso);

        if (mobileNumber == null) {
            // The field-error alert takes its text from the same alertMessage extra that showAlert
            // uses.
            Intent intent = new Intent(context, AlertActivityFieldError.class);
            intent.putExtra("alertMessage", resources.getString(R.string.error_invalid_number));
            startActivity(intent);

        } else if (signUpMode) {
            CustomerProfile customerProfile = new CustomerProfile();
            customerProfile.setFirstName(firstNameEditText.getText().toString().trim());
            customerProfile.setLastName(lastNameEditText.getText().toString().trim());
            customerProfile.setMobileNumber(mobileNumber);
            customerProfile.setEmail(emailEditText.getText().toString().trim());
            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            ServiceRequest serviceRequest = apiRequestBuilder.signUpOtpSend(customerProfile);
            // Passing true carries the sign-up mode through to the response handler, which hands
            // it to the OTP screen.
            sendOtpRequest(serviceRequest, true);

        } else {
            MobileNumberRequest mobileNumberRequest = new MobileNumberRequest();
            mobileNumberRequest.setMobileNumber(mobileNumber);
            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // Sign-in sends only the formatted number; the name and email fields are not read.
            ServiceRequest serviceRequest = apiRequestBuilder.signInOtpSend(mobileNumberRequest);
            sendOtpRequest(serviceRequest, false);
        }
    }

    /**
     * Timeouts and lost connectivity get the no-network message. A status of 500 gets the server
     * message, other statuses the unknown message, and a missing response the failure message.
     */
    private void handleError(VolleyError error) {
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
            Logger.log("I", "Connection time out or no internet connection");
            showAlert(this.context.getString(R.string.error_no_network));

        } else {
            // networkResponse is set only when the server answered with a status; any other
            // failure falls through to the generic failure message.
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                Logger.log("I", "Error code: " + networkResponse.statusCode);
                // Only status 500 gets its own message; 400, 404 and every other code share the
                // unknown-error text.
                switch (networkResponse.statusCode) {
                    case 500:
                        Logger.log("I", "Error 500");
                        showAlert(this.context.getString(R.string.error_server));
                        break;
                    default:
                        Logger.log("I", "Error unknown");
                        showAlert(this.context.getString(R.string.error_unknown));
                        break;
                }
            } else {
                Logger.log("I", "Error unexpected: ");
                showAlert(this.context.getString(R.string.error_failure));
            }
        }
    }

    /**
     * On success the customer goes on to the OTP screen. A failure shows the server's message,
     * unless the backend says the number is already signed up.
     */
    private void handleOtpSendResponse(JSONObject response, boolean newSignUp) {

        // Any exception in parsing, including a null status whose equalsIgnoreCase call throws,
        // lands in the catch and shows the failure message.
        try {

            OtpSendParser otpSendParser = new OtpSendParser();
            SignInResponse signInResponse = otpSendParser.parse(response);
            String status = signInResponse.getStatus();

            // Matching ignores case, so "SUCCESS" and "success" both continue to the OTP screen.
            if (status.equalsIgnoreCase("success")) {

                Intent intent = new Intent(this.context, ValidateOtpActivity.class);
                // The customer travels as a Gson JSON string. The mode goes out twice: as the text
                // SIGN_UP or SIGN_IN under TYPE, and as a boolean under bdl_new_sign_up.
                intent.putExtra("CUSTOMER_DATA", new Gson().toJson(signInResponse.getCustomer()));
                intent.putExtra("TYPE", newSignUp ? "SIGN_UP" : "SIGN_IN");
                intent.putExtra("bdl_new_sign_up", newSignUp);
                startActivity(intent);

            } else if (status.equalsIgnoreCase("failure")) {

                // The code is compared exactly and case-sensitively; a null code takes the else
                // branch and shows the server message.
                if ("ALREADY_SIGNED_UP".equals(signInResponse.getCode())) {
                    startActivity(new Intent(this.context, AlertActivityAlreadySignedUp.class));
                } else {
                    showAlert(signInResponse.getMessage());
                }
            } else {
                // Reached for any status other than success or failure.
                showAlert(this.context.getString(R.string.error_failure));
            }

        } catch (Exception e) {
            Logger.log("I", logTag + "handleOtpSendResponse error: " + e.toString());
            showAlert(this.context.getString(R.string.error_failure));
        }

    }

    /**
     * Every error path except the invalid-number and already-signed-up cases ends here.
     */
    void showAlert(String message) {
        Intent intent = new Intent(this.context, AlertActivity.class);
        intent.putExtra("alertMessage", message);
        startActivity(intent);
    }

    void sendOtpRequest(ServiceRequest serviceRequest, final boolean newSignUp) {

        // The dialog is shown before the request is queued and dismissed first thing in both
        // listeners, so each outcome closes it exactly once.
        final LoadingDialog loadingDialog = LoadingDialog.show(
                this.context,
                "",
                "Please Wait....", true);

        final RequestQueue queue = AppController.getInstance().getRequestQueue();
        // POSTs the URL and JSON body that ApiRequestBuilder put into the ServiceRequest; Volley
        // delivers both listeners on the main thread.
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                Logger.log("I", "SUC " + response.toString());
                handleOtpSendResponse(response, newSignUp);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Logger.log("I", "Error ");
                handleError(error);

            }
        });

        // Add the request to the RequestQueue.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                0,
                1,
                1f));
        // Queued on the app-wide queue from AppController with the policy set just above: 0 ms
        // initial timeout, one retry and a backoff multiplier of 1.
        queue.add(request);

    }

    /**
     * Reads the countries the picker offers from assets/countries.json. A read or parse error is
     * logged and leaves the list empty.
     */
    private void loadCountries() {
        try {
            // The asset's lines are joined without separators, which still parses as JSON because
            // line breaks between tokens carry no meaning.
            InputStream inputStream = getAssets().open("countries.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            reader.close();

            // A null list or a null inner list adds nothing, so the picker opens empty.
            CountryList countryList = new CountryListParser().parse(new JSONObject(json.toString()));
            if (countryList != null && countryList.getCountryList() != null) {
                // addAll appends to the list; it is called only from onCreate, so entries are not
                // duplicated.
                countries.addAll(countryList.getCountryList());
            }
        } catch (Exception e) {
            Logger.log("I", logTag + "Error load countries " + e.toString());
        }
    }

    /**
     * Shows the country's name when the list has it, otherwise the ISO code.
     */
    private void showCountry() {
        // The upper-cased ISO is the fallback; the loop then overwrites it with the name of any
        // match, and the last match wins if ISOs repeat. An ISO of "us" with no entry shows "US".
        countryText.setText(countryIso.toUpperCase());
        for (Country country : countries) {
            if (countryIso.equalsIgnoreCase(country.getIso())) {
                countryText.setText(country.getName());
            }
        }
    }

    public void showCountryDialog() {
        final Dialog dialog = new Dialog(SignInActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_list);
        ListView list_view_countries = (ListView) dialog.findViewById(R.id.listView_country_list);
        // The adapter shares the countries list itself, so the clicked position below picks the
        // same entry.
        CountryListAdapter countryListAdapter = new CountryListAdapter(SignInActivity.this, countries);
        list_view_countries.setAdapter(countryListAdapter);
        list_view_countries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the shared ISO that the next submit formats the number for.
                countryIso = countries.get(position).getIso();
                Logger.log("I", logTag + "country chosen " + countryIso);
                showCountry();
                // Dismissed only after the label has been refreshed for the new country.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Switches between sign-in (number only) and sign-up (names, number and email).
     */
    private void toggleMode() {
        signUpMode = !signUpMode;
        // GONE hides the sign-up fields and frees their space; their text stays in place, so
        // switching back keeps what was typed.
        int visibility = signUpMode ? View.VISIBLE : View.GONE;
        firstNameEditText.setVisibility(visibility);
        lastNameEditText.setVisibility(visibility);
        emailEditText.setVisibility(visibility);
        // The button and toggle labels always name the mode that is active and the mode to switch
        // to.
        submitButton.setText(signUpMode ? R.string.sign_up : R.string.sign_in);
        modeToggleText.setText(signUpMode ? R.string.label_go_sign_in : R.string.label_go_sign_up);
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;

            case R.id.tv_country:
                showCountryDialog();
                break;

            case R.id.tv_toggle_mode:
                toggleMode();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);


        // Set before anything else runs because the dialogs, intents and alerts all go through
        // this.context.
        context = this;
        // A failure while setting up the toolbar is only logged and the screen keeps working; the
        // back arrow finishes the activity.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignInActivity.this.finish();
                }
            });
        } catch (Exception e) {
            Logger.log("I", "Error load tool bar " + e.toString());

        }

        firstNameEditText = (EditText) findViewById(R.id.et_first_name);
        lastNameEditText = (EditText) findViewById(R.id.et_last_name);
        mobileEditText = (EditText) findViewById(R.id.et_mobile_number);
        emailEditText = (EditText) findViewById(R.id.et_email);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        modeToggleText = (TextView) findViewById(R.id.tv_toggle_mode);
        modeToggleText.setOnClickListener(this);

        countryText = (TextView) findViewById(R.id.tv_country);
        countryText.setOnClickListener(this);

        // Countries have to be loaded and countryIso set before showCountry, which looks the ISO
        // up in the list.
        loadCountries();
        countryIso = DappUtils.getCountryIso(this);
        showCountry();

        // The OTP is filled in from the incoming SMS (SmsOtpReceiver) once this is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 marks this prompt, and the prompt appears only when the permission is
            // not yet granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
    }
}
