/*
 * Shows a yes/no prompt about push notifications and reports the outcome to its caller through
 * setResult: -13 on success, -14 on failure. On yes, a valid stored token is posted straight to
 * the backend with Volley, and the response decides the result. Without a valid token, it checks
 * Play Services and starts RegistrationIntentService, whose local broadcast is caught by receiver
 * and judged from saved preferences. On no, it calls PushTableUpdater.disablePush and fails.
 * progressDialog is shared by the click handler, the request callbacks, the receiver and onResume,
 * and any of them may dismiss it.
 */
package lk.ideahub.dapp.module.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.DeviceRegistration;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.common.ToastUtils;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class AlertActivityPushNotification extends Activity {

    /**
     * Set to this activity in onCreate; the anonymous listeners use it because inside them this
     * means the listener itself.
     */
    private Context context;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the null check there
     * covers a destroy before registration.
     */
    private BroadcastReceiver receiver;
    /**
     * Null until the user taps yes; each tap creates a new dialog and overwrites the reference,
     * and dismissProgress tolerates null.
     */
    private LoadingDialog progressDialog;

    /**
     * Posts the body to rq's URL and routes every outcome into onRegistrationSuccess or
     * onRegistrationFailure; Volley delivers these callbacks on the main thread by default, so
     * they can dismiss the dialog and finish the activity.
     */
    private void sendRequest(final ServiceRequest rq) {
        final RequestQueue queue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest req = new JsonObjectRequest(
                JsonObjectRequest.Method.POST, // Method
                rq.getUrl(), // URL
                rq.getBody(), // Request body to be posted
                new Response.Listener<JSONObject>() { // Callback by success

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        onRegistrationSuccess();
                    }
                }, new Response.ErrorListener() { // Call back by failure

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                // Every error branch below ends in onRegistrationFailure, and the branches differ
                // only in what they log; for example, a 404 response reaches the default case and
                // a missing networkResponse reaches the else branch, and both fail the same way.
                if ((error instanceof NoConnectionError) || (error instanceof TimeoutError)) { // No connection or time out error
                    Logger.log("I", "Connection time out or no internet connection");
                    onRegistrationFailure();
                } else { // Error other than no connection
                    NetworkResponse resp = error.networkResponse;

                    if (resp != null) {
                        Logger.log("I", "Error code: " + resp.statusCode);
                        switch (resp.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                onRegistrationFailure();
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                onRegistrationFailure();
                                // Unknown error code
                        }
                    } else { // There should be some reason as there is no connection error
                        Logger.log("I", "Error unexpected: ");
                        onRegistrationFailure();
                    }
                }
            }
        });

        // DefaultRetryPolicy arguments are the initial timeout in milliseconds (0), the maximum
        // retries (1) and the backoff multiplier (1.0).
        req.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                (float) 1.0
                )
        );
        queue.add(req);
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable problem shows the
     * platform error dialog with request code 9000 and leaves the prompt open; an unrecoverable
     * one ends it through finishWithFailure. Both cases return false so the caller starts no
     * registration.
     */
    private boolean checkPlayServices() {
        // Validate whether this device supports google play api
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) { // Result code is not success
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Logger.log("I", "This device is not supported.");
                finishWithFailure();
            }
            return false;
        }
        // Result code is success
        return true;
    }

    /**
     * -13 is the result code this activity reports for success; the empty Intent carries no
     * extras.
     */
    void finishWithSuccess() {
        setResult(-13, new Intent());
        finish();
    }

    /**
     * Same result code -14 for the no button, unsupported devices and every failed registration,
     * so a caller cannot tell them apart by code.
     */
    void finishWithFailure() {
        setResult(-14, new Intent());
        finish();
    }

    /**
     * Saves the token as sent, calls PushTableUpdater.enablePush and closes with success; it must
     * run on the main thread because it dismisses the dialog and finishes.
     */
    void onRegistrationSuccess() {
        dismissProgress();
        Logger.log("I", "Update SF SENT_TOKEN_TO_SERVER to true");
        DappUtils.saveTokenSentStatus(this, true);
        ToastUtils.makeToast(this,
                "Push notification activation successful").show();
        PushTableUpdater.enablePush(context);
        finishWithSuccess();
    }

    /**
     * Saves the token as not sent and fails the prompt; unlike onRegistrationSuccess, it leaves
     * PushTableUpdater unchanged.
     */
    void onRegistrationFailure() {
        dismissProgress();
        Logger.log("I", "Update SF SENT_TOKEN_TO_SERVER to false");
        DappUtils.saveTokenSentStatus(this, false);
        ToastUtils.makeToast(this,
                "Push notification activation unsuccessful").show();
        finishWithFailure();
    }

    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide btn_yes, btn_no, tv_message and tv_confirm; its title and
        // message text are replaced below.
        setContentView(R.layout.activity_alert_bluetooth);

        // Current context
        context = this;

        TextView yes = (TextView) findViewById(R.id.btn_yes);
        TextView no = (TextView) findViewById(R.id.btn_no);
        TextView message = (TextView) findViewById(R.id.tv_message);
        TextView title = (TextView) findViewById(R.id.tv_confirm);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");
        yes.setTypeface(typeface);
        no.setTypeface(typeface);

        title.setText("Push notification permission request");
        message.setText("DApp is requesting permission to enable push notifications. Allow?");

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If token is valid call backend
                if (DappUtils.isGcmTokenValid(context)) {

                    progressDialog = LoadingDialog.show(context, "", "Please Wait....", true);

                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String token = sharedPreferences.getString("gcmTokenForDapp", "gcmTokenForDappDefault");

                    Logger.log("I", "Valid key was available");
                    Logger.log("I", "Sending token to the server....");

                    DeviceRegistration reg = new DeviceRegistration();
                    reg.setCustomerDeviceOsTypeId("1");
                    reg.setCustomerDeviceStatusId("1");
                    reg.setRegistrationToken(token);
                    reg.setUid(DappUtils.getDeviceId2(getApplicationContext()));

                    ServiceRequest rq = new ApiRequestBuilder().addToken(reg);
                    sendRequest(rq);
                } else {

                    // No valid token: the dialog stays up while RegistrationIntentService fetches
                    // one, and the answer comes back only through receiver.
                    progressDialog = LoadingDialog.show(context, "", "Please Wait....", true);

                    // On false the dialog closes at once; in the recoverable case the Play
                    // Services dialog shows and the prompt stays for another tap.
                    if (checkPlayServices()) { // device is supported and has google play service service
                        Logger.log("I", "checkPlayServices");
                        Intent intent = new Intent(context,
                                RegistrationIntentService.class);
                        startService(intent);
                    } else {
                        dismissProgress();
                    }
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushTableUpdater.disablePush(context);
                finishWithFailure();
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Ignores the status extra and decides from saved state instead: no valid token
                // fails, a valid token not marked as sent fails, and anything else succeeds. The
                // context parameter hides the field here.
                dismissProgress();

                if (!DappUtils.isGcmTokenValid(context)) {
                    Logger.log("I", "BC Token was not available");
                    finishWithFailure();
                } else if (!DappUtils.isTokenSentToServer(context)) {
                    Logger.log("I", "BC Update backend failed");
                    finishWithFailure();
                } else {
                    Logger.log("I", "Every thing was ok");
                    finishWithSuccess();
                }
            }
        };
        // Listens for the local broadcast the services send until onDestroy, so a result that
        // comes while the prompt is paused still closes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("lk.ideahub.dapp.module.push.reg.complete.bc"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The spinner is closed on every resume, including the return from the Play Services
        // dialog.
        dismissProgress();
    }
}
