/*
 * Fetches a GCM instance ID token on the IntentService worker thread, subscribes it to TOPICS,
 * stores it under gcmTokenForDapp and posts it to the backend with Volley. The request's outcome
 * goes to onRegistrationSuccess or onRegistrationFailure, and a failure before the post goes to
 * onNetworkUnavailable. Each updates PushTableUpdater and sends the status as an app-wide and a
 * local broadcast. It is started by AlertActivityPushNotification when no valid token exists, and
 * by MyInstanceIDListenerService on token refresh.
 */
package lk.ideahub.dapp.module.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.DeviceRegistration;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.common.ToastUtils;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    private final String logTag = this.getClass().getCanonicalName() + ": "; // Log tag

    // Subscribe to any GCM topics of interest
    private static final String[] TOPICS = {"global"};

    /**
     * IntentService uses this string to name its worker thread.
     */
    public RegistrationIntentService() {
        super("RegIntentService");
    }

    //  Send the new token to the back end
    private void sendToken(final String token) {
        Logger.log("I", logTag + "Sending token to the server....");

        final Customer customer = DappUtils.getCustomerData(getApplicationContext());
        final DeviceRegistration reg = new DeviceRegistration();
        reg.setCustomerDeviceOsTypeId("1");
        reg.setCustomerDeviceStatusId("1");
        reg.setRegistrationToken(token);
        reg.setUid(DappUtils.getDeviceId2(getApplicationContext()));

        if (customer != null) {
            reg.setCustomerId(customer.getCustomerId());
        }

        final ServiceRequest rq = new ApiRequestBuilder().addToken(reg);
        sendRequest(rq);
    }

    /**
     * Only queues the request; the callbacks run later on Volley's delivery thread, possibly after
     * onHandleIntent has returned, and every error kind ends in onRegistrationFailure.
     */
    private void sendRequest(final ServiceRequest rq) {
        final RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest req = new JsonObjectRequest(
                JsonObjectRequest.Method.POST, // Method
                rq.getUrl(), // URL
                rq.getBody(), // Request body to be posted
                new Response.Listener<JSONObject>() { // Callback by success

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", logTag + "SUC " + response.toString());
                        onRegistrationSuccess();
                    }
                }, new Response.ErrorListener() { // Call back by failure

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", logTag + "Error ");
                if ((error instanceof NoConnectionError) || (error instanceof TimeoutError)) { // No connection or time out error
                    Logger.log("I", "Connection time out or no internet connection");
                    onRegistrationFailure();
                } else { // Error other than no connection
                    NetworkResponse resp = error.networkResponse;

                    if (resp != null) {
                        Logger.log("I", logTag + "Error code: " + resp.statusCode);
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
                        Logger.log("I", logTag + "Error unexpected: ");
                        onRegistrationFailure();
                    }
                }
            }
        });

        // Initial timeout 0 ms, one retry, backoff multiplier 1.0.
        req.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                (float) 1.0
                )
        );
        queue.add(req);
    }

    // Subscribe the token to the GCM topics
    private void subscribeToTopics(final String token) throws IOException {
        Logger.log("I", logTag + "Subscribe to topics");
        final GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (final String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    /**
     * Saves the token as sent before broadcasting, so the activity's receiver, which reads saved
     * state, sees it.
     */
    void onRegistrationSuccess() {
        Logger.log("I", logTag + "Update SF SENT_TOKEN_TO_SERVER to true");
        DappUtils.saveTokenSentStatus(this, true);
        ToastUtils.makeToast(getApplicationContext(),
                "Push notification activation successful");
        PushTableUpdater.enablePush(getApplicationContext());

        sendStatusBroadcast(true);
    }

    // Send broadcast status
    void sendStatusBroadcast(boolean status) {
        Logger.log("I", logTag + "send bc for push registration");

        // Send global broadcast
        Intent in = new Intent();
        in.setAction("lk.ideahub.dapp.module.push.reg.complete");
        in.putExtra("status", status);
        getApplicationContext().sendBroadcast(in);

        // Send local broadcast
        Intent intLocal = new Intent("lk.ideahub.dapp.module.push.reg.complete.bc");
        intLocal.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intLocal);

        Logger.log("I", "RegIntentService" + "send bc for toggle button status:" + status);
    }

    /**
     * Saves the token as not sent and calls PushTableUpdater.disablePush before broadcasting
     * false.
     */
    void onRegistrationFailure() {
        Logger.log("I", logTag + "Update SF SENT_TOKEN_TO_SERVER to false");
        DappUtils.saveTokenSentStatus(this, false);
        ToastUtils.makeToast(getApplicationContext(),
                "Push notification activation unsuccessful");
        PushTableUpdater.disablePush(getApplicationContext());

        sendStatusBroadcast(false);
    }

    /**
     * Unlike onRegistrationFailure, it leaves the token-sent flag untouched.
     */
    void onNetworkUnavailable() {
        Logger.log("I", logTag + "Update SF SENT_TOKEN_TO_SERVER to false unknown");
        ToastUtils.makeToast(getApplicationContext(),
                "Switch on mobile data service to enable notifications");
        PushTableUpdater.disablePush(getApplicationContext());

        sendStatusBroadcast(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token;
        try {
            // Same interned literal that PushNotificationEnableService locks on, so the two
            // fetches do not run at once within the process.
            synchronized ("RegIntentService") {
                // Get updated InstanceID token
                final InstanceID instanceID = InstanceID.getInstance(this);
                token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                Logger.log("I", logTag + "GCM Registration Token: " + token);

                // Subscribe to topic channels
                subscribeToTopics(token);

                // Save the token for future references
                Logger.log("I", logTag + "Update GCM SF");
                // Reached only after getToken and every subscription succeed, so a failed fetch
                // never overwrites the stored token.
                sharedPreferences.edit().putString("gcmTokenForDapp", token).apply();

                // Send new token to the back end
                sendToken(token);
            }
        } catch (Exception ex) {
            // Any exception from fetching, subscribing, saving or building the request ends here
            // and is reported as no network, whatever its cause.
            Logger.log("E", logTag + "Failed to complete token refresh " + ex.toString());
            onNetworkUnavailable();
        }

    }
}
