/*
 * Screen where a customer confirms a one-time code sent by SMS. onCreate reads the customer JSON
 * and a flow type from the intent, and shows the phone number in international form. While the
 * screen is resumed, a broadcast receiver listens for relayed SMS text and copies the first
 * six-digit run into the code field. Submitting posts the code for verification on the shared
 * Volley queue and, on success, stores the returned customer and restarts at the categories
 * screen. Resending picks its endpoint from the flow type. Every network failure and every
 * non-success status ends in an alert activity.
 */
package lk.ideahub.dapp.module.accounts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityFieldError;
import lk.ideahub.dapp.module.bean.CustomerIdRequest;
import lk.ideahub.dapp.module.bean.ResendOtpParser;
import lk.ideahub.dapp.module.bean.ResendOtpResponse;
import lk.ideahub.dapp.module.bean.VerifyOtpRequest;
import lk.ideahub.dapp.module.bean.VerifyOtpParser;
import lk.ideahub.dapp.module.bean.VerifyOtpResponse;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.categories.Categories;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class ValidateOtpActivity extends Activity implements View.OnClickListener {

    private String logTag = getClass().getSimpleName() + ": ";
    private EditText otpEditText;
    /**
     * The customer's first phone number, used only to build the verification message.
     */
    private String msisdn;
    private Customer customer;
    /**
     * Flow type from the TYPE extra; a value of SIGN_IN, compared ignoring case, selects the
     * sign-in resend endpoint.
     */
    private String type;
    private Context context;
    /**
     * Taken from the intent extra and forwarded to the categories screen after a successful
     * verification.
     */
    private boolean newSignUp = false;

    /**
     * Registered in onResume and unregistered in onPause, so codes are only picked up while this
     * screen is in front.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("I", logTag + "BC received");
            onSmsReceived(intent);
        }
    };


    private void submitOtp() {
        String otp = otpEditText.getText().toString().trim();
        final Resources resources = getResources();

        // The entry is already trimmed, so input made only of spaces also gets the field error
        // instead of a request.
        if (otp.trim().length() == 0) {
            Intent intent = new Intent(context, AlertActivityFieldError.class);
            intent.putExtra("alertMessage", resources.getString(R.string.error_otp_required));
            startActivity(intent);

        } else {
            VerifyOtpRequest request = new VerifyOtpRequest();
            // Needs the customer set in onCreate; the request carries only the customer id and the
            // code.
            request.setCustomerId(customer.getCustomerId());
            request.setOtp(otp);
            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            ServiceRequest serviceRequest = apiRequestBuilder.verifyOtp(request);
            sendVerifyRequest(serviceRequest);
        }

    }


    private void onSmsReceived(Intent intent) {
        // The SMS text arrives in this extra, and a broadcast without it is ignored.
        String data = intent.getStringExtra("bdl_dapp_sms_data");
        Logger.log("I", logTag + "SMS data received");

        if (data != null) {
            extractOtp(data);
        }
    }

    private void handleError(VolleyError error) {
        // Maps each failure to one alert: a timeout or no connection gives the network message,
        // HTTP 500 gives the server message, any other status (say 404) gives the unknown-error
        // message, and an error with no response gives the generic failure message.
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
            Logger.log("I", "Connection time out or no internet connection");
            showAlert(this.context.getString(R.string.error_no_network));

        } else {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                Logger.log("I", "Error code: " + networkResponse.statusCode);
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
     * Any parse error or null status lands in the outer catch, which logs it and shows the sign-in
     * failure alert.
     */
    private void handleVerifyResponse(JSONObject response) {

        try {


            VerifyOtpParser recommendedDealsParser = new VerifyOtpParser();
            VerifyOtpResponse verifyOtpResponse = recommendedDealsParser.parse(response);
            String status = verifyOtpResponse.getStatus();

            // Status is matched ignoring case, so SUCCESS and Success both take this branch.
            if (status.equalsIgnoreCase("success")) {
                // Event tracking has its own try, so a tracking failure cannot stop the sign-in
                // from completing.
                try {
                    // These event name and values record in the tracker that the code was
                    // confirmed.
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("Activity", "OtpConfirm");
                    eventValue.put("Action", "Otp");
                    DappUtils.trackEvent(context, "Otp_confirm", eventValue);

                } catch (Exception e) {
                    Logger.log("I", "Error send appflyer data");
                }

                Customer customer = verifyOtpResponse.getCustomer();
                // The customer is stored as a JSON string, the same form onCreate reads from its
                // intent extra.
                String customerString = new Gson().toJson(customer);

                DappUtils.saveCustomerData(this.context, customerString);

                // Writes false to the saved token-sent flag for the newly stored customer.
                DappUtils.saveTokenSentStatus(this, false);
                DappUtils.getCustomerData(this.context);


                Intent intent = new Intent(this.context, Categories.class);
                // NEW_TASK with CLEAR_TASK makes the categories screen the root of a fresh task,
                // so back cannot return to this screen or to earlier sign-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("bdl_new_sign_up", newSignUp);
                startActivity(intent);


            } else if (status.equalsIgnoreCase("failure")) {

                // A failure status shows the server's own message text.
                showAlert(verifyOtpResponse.getMessage());
            } else {
                showAlert(this.context.getString(R.string.error_sign_in_failure));
            }

        } catch (Exception e) {
            Logger.log("I", "handleLoadMoreDealList error: " + e.toString());
            showAlert(this.context.getString(R.string.error_sign_in_failure));
        }

    }

    private void resendOtp() {

        CustomerIdRequest customerIdRequest = new CustomerIdRequest();
        customerIdRequest.setCustomerId(customer.getCustomerId());
        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // Throws if the TYPE extra was absent, since type is then null; any value other than
        // SIGN_IN uses the customer resend endpoint.
        if (type.equalsIgnoreCase("SIGN_IN")) {
            ServiceRequest serviceRequest = apiRequestBuilder.resendOtp(customerIdRequest);
            sendResendRequest(serviceRequest);


        } else {
            ServiceRequest serviceRequest = apiRequestBuilder.resendCustomerOtp(customerIdRequest);
            sendResendRequest(serviceRequest);

        }

    }

    private void extractOtp(String sms) {
        try {
            // Matches six consecutive digits anywhere in the text; a longer run of digits also
            // matches, and its first six are taken.
            Pattern pattern = Pattern.compile("([0-9]){6}");
            Matcher matcher = pattern.matcher(sms);


            // the first six-digit sequence in the message wins
            String otp = "";
            // Example: "Code 482913 ref 1234567" matches 482913 first, so 482913 is used.
            if (matcher.find()) {
                otp = matcher.group();
                Logger.log("I", logTag + "OTP found");
            }

            // Only overwrites the field when a code was found, so a text without one leaves the
            // user's typing alone.
            if (otp.trim().length() > 0) {
                otpEditText.setText("");
                otpEditText.setText(otp);
            }

        } catch (Exception e) {
            Logger.log("I", logTag + e.toString());
        }
    }

    private void handleResendResponse(JSONObject response) {

        try {


            ResendOtpParser resendOtpParser = new ResendOtpParser();
            ResendOtpResponse resendOtpResponse = resendOtpParser.parse(response);
            String status = resendOtpResponse.getStatus();

            // Same case-insensitive status handling as verification, but success only confirms the
            // resend and does not navigate.
            if (status.equalsIgnoreCase("success")) {

                showAlert(context.getString(R.string.et_re_send_otp_txt));

            } else if (status.equalsIgnoreCase("failure")) {

                showAlert(resendOtpResponse.getMessage());
            } else {
                showAlert(context.getString(R.string.error_sign_in_failure));
            }

        } catch (Exception e) {
            // As in verification, a parse error or a null status lands here and shows the sign-in
            // failure alert.
            Logger.log("I", "handleLoadMoreDealList error: " + e.toString());
            showAlert(context.getString(R.string.error_sign_in_failure));
        }

    }


    /**
     * Each alert is a separate activity started above this screen, which is not finished.
     */
    void showAlert(String message) {
        Intent intent = new Intent(this.context, AlertActivity.class);
        intent.putExtra("alertMessage", message);
        startActivity(intent);
    }

    void sendVerifyRequest(ServiceRequest serviceRequest) {

        // Shown before the request is queued and dismissed first in both callbacks, so it does not
        // cover the alert or the next screen.
        final LoadingDialog loadingDialog = LoadingDialog.show(
                this.context,
                "",
                "Please Wait....", true);

        final RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Retries follow the policy set below.
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Volley delivers both callbacks on the main thread, so UI work here is allowed.
                loadingDialog.dismiss();
                Logger.log("I", "SUC " + response.toString());
                handleVerifyResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before error handling for the same reason as on success.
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
        // The retry policy's arguments are the initial timeout in milliseconds, the retry count
        // and the backoff multiplier.
        queue.add(request);


    }

    void sendResendRequest(ServiceRequest serviceRequest) {

        // Same dialog, queue and retry setup as sendVerifyRequest; only the response handler
        // differs.
        final LoadingDialog loadingDialog = LoadingDialog.show(
                this.context,
                "",
                "Please Wait....", true);

        final RequestQueue queue = AppController.getInstance().getRequestQueue();
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                Logger.log("I", "SUC " + response.toString());
                handleResendResponse(response);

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
        queue.add(request);


    }

    @Override
    public void onClick(View v) {
        // Only the next button and the resend text are wired to this listener in onCreate.
        switch (v.getId()) {
            case R.id.btn_nxt:
                submitOtp();
                break;

            case R.id.tv_resend:
                resendOtp();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_otp);


        context = this;
        // Toolbar setup is caught so that a failure only logs; context must already be set for the
        // drawable lookup.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ValidateOtpActivity.this.finish();
                }
            });
        } catch (Exception e) {
            Logger.log("I", "Error load tool bar " + e.toString());

        }
        TextView textView = (TextView) findViewById(R.id.txtVw2);


        Button button = (Button) findViewById(R.id.btn_nxt);
        button.setOnClickListener(this);

        TextView resend = (TextView) findViewById(R.id.tv_resend);
        resend.setOnClickListener(this);
        otpEditText = (EditText) findViewById(R.id.et_otp);

        Gson gson = new Gson();
        String customerJson = getIntent().getStringExtra("CUSTOMER_DATA");
        type = getIntent().getStringExtra("TYPE");


        // Gson returns null for a null string, so the CUSTOMER_DATA extra must be present or
        // getPhone1 below throws.
        customer = gson.fromJson(customerJson, Customer.class);
        msisdn = customer.getPhone1();

        newSignUp = getIntent().getBooleanExtra("bdl_new_sign_up", false);
        // Country code of the current network, passed with the number to build its international
        // form.
        String countryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();

        String interNationalMobile = DappUtils.getInternationalMobileNumber(msisdn, countryIso);

        // The resource is a format pattern that takes the international number as its one
        // argument.
        String alternate = String.format(getResources().getString(R.string.verificationAlternateMsg), interNationalMobile);

        textView.setText(alternate);


    }

    @Override
    protected void onPause() {
        // Always true, since the field is set when the activity is created. Registered again in
        // onResume.
        if (smsReceiver != null) {
            // Unregistered before super.onPause, so no broadcast reaches the receiver while the
            // screen is paused.
            unregisterReceiver(smsReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach smsReceiver.
        intentFilter.addAction("lk.ideahub.dapp.sms.otp.receive");
        registerReceiver(smsReceiver, intentFilter);
        super.onResume();
    }
}
