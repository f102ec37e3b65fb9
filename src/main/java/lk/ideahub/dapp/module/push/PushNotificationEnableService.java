/*
 * Runs one push registration inside a started service. onCreate calls sendTokenIfNeeded, which
 * either posts a stored token, reports success at once when the token is already marked as sent,
 * or fetches a fresh token on a background AsyncTask. Finished paths funnel into
 * onRegistrationSuccess, onRegistrationFailure or onNetworkUnavailable. These update
 * PushTableUpdater and then send the status both as an app-wide broadcast and as a local one. The
 * service never calls stopSelf; PushNotificationEnableServiceReceiver stops it.
 */
package lk.ideahub.dapp.module.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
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

public class PushNotificationEnableService extends Service {
    /**
     * Canonical class name plus ": ", prefixed to most log lines.
     */
    private final String logTag = this.getClass().getCanonicalName() + ": "; // Log tag
    /**
     * Application context set in onCreate before sendTokenIfNeeded runs, which relies on it being
     * non-null.
     */
    private Context context;

    // Subscribe to any GCM topics of interest
    private static final String[] TOPICS = {"global"};

    // Send the new token to the back end
    private void sendToken(final String token) {
        // Like sendTokenIfNeeded, this path sets the customer id when a customer is available.
        Logger.log("I", logTag + "Sending token to the server....");

        final Customer customer = DappUtils.getCustomerData(context);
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
     * Success goes to onRegistrationSuccess; every error kind, whether no connection, timeout, any
     * HTTP status or no response, goes to onRegistrationFailure.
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
                        Logger.log("I", logTag + "SUC " + response.toString());
                        onRegistrationSuccess();
                    }
                }, new Response.ErrorListener() { // Call back by failure

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", logTag + "Error ");
                if ((error instanceof NoConnectionError) || (error instanceof TimeoutError)) { // No connection or time out error
                    Logger.log("I", logTag + "Connection time out or no internet connection");
                    onRegistrationFailure();
                } else { // Error other than no connection
                    NetworkResponse resp = error.networkResponse;

                    if (resp != null) {
                        Logger.log("I", logTag + "Error code: " + resp.statusCode);
                        switch (resp.statusCode) {
                            case 500:
                                Logger.log("I", logTag + "Error 500");
                                onRegistrationFailure();
                                break;
                            default:
                                Logger.log("I", logTag + "Error unknown");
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

        // Initial timeout 0 ms, at most one retry, backoff multiplier 1.0.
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
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    // Check whether play services are available
    private boolean checkPlayServices() {
        // Unlike the activity's version, this shows no dialog for a recoverable error; it only
        // logs and returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Logger.log("I", logTag + logTag + "PLAY_SERVICES_RESOLUTION_REQUEST");
            } else {
                Logger.log("I", logTag + "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The work starts in onCreate rather than onStartCommand, so it runs once per service
        // instance; a second startService while the service is alive does not repeat it.
        Logger.log("I", logTag + logTag + "----Enable push notification----");

        context = getApplicationContext();
        sendTokenIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("I", logTag + "destroying push notification enable service");
    }

    /**
     * A valid, unsent token is posted, with the customer id when a customer exists. A valid, sent
     * token goes straight to onRegistrationSuccess with no network call. With no valid token,
     * TokenFetchTask starts if Play Services is available; otherwise nothing more runs and no
     * status is broadcast.
     */
    void sendTokenIfNeeded() {

        // If token is valid and update back end is required call backend
        if (DappUtils.isGcmTokenValid(context)) {

            if (!DappUtils.isTokenSentToServer(context)) { // Token is valid but not saved in back end
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String token = sharedPreferences.getString("gcmTokenForDapp", "gcmTokenForDappDefault");

                Logger.log("I", logTag + "Valid key was available");
                Logger.log("I", logTag + "Sending token to the server....");

                final Customer customer = DappUtils.getCustomerData(context);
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
            } else { // Token is valid and it is saved in the back end
                Logger.log("I", logTag + "Token already send to the back end");
                onRegistrationSuccess();
            }
        } else { // Token is not valid
            if (checkPlayServices()) { // device is supported and has google play service service
                Logger.log("I", logTag + "checkPlayServices");

                // Get new token
                final TokenFetchTask fetchTask = new TokenFetchTask();
                // execute takes this String[] as its varargs array, so the cast to String[] in
                // doInBackground holds.
                fetchTask.execute(new String[0]);
            }
        }
    }

    // Send broadcast status
    void sendStatusBroadcast(final boolean status) {
        // Sends the same boolean twice: app-wide with action
        // lk.ideahub.dapp.module.push.reg.complete, and locally with the .bc action that
        // AlertActivityPushNotification listens for.
        Logger.log("I", "send bc for push registration");

        // Send global broadcast
        Intent in = new Intent();
        in.setAction("lk.ideahub.dapp.module.push.reg.complete");
        in.putExtra("status", status);
        getApplicationContext().sendBroadcast(in);

        // Send local broadcast
        Intent intLocal = new Intent("lk.ideahub.dapp.module.push.reg.complete.bc");
        intLocal.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intLocal);

        Logger.log("I", logTag + "send bc for toggle button status:" + status);
    }

    /**
     * Also reached with no request when the token is already marked as sent, so the sent flag and
     * enablePush are applied again and true is broadcast again.
     */
    void onRegistrationSuccess() {

        Logger.log("I", logTag + "Update SF SENT_TOKEN_TO_SERVER to true");
        DappUtils.saveTokenSentStatus(this, true);
        ToastUtils.makeToast(context,
                "Push notification activation successful");
        PushTableUpdater.enablePush(context);

        // Send broadcast status
        sendStatusBroadcast(true);
    }

    /**
     * Unlike the activity's failure path, this also calls PushTableUpdater.disablePush before
     * broadcasting false.
     */
    void onRegistrationFailure() {
        Logger.log("I", logTag + "Update SF SENT_TOKEN_TO_SERVER to false");
        DappUtils.saveTokenSentStatus(this, false);
        ToastUtils.makeToast(context,
                "Push notification activation unsuccessful");
        PushTableUpdater.disablePush(context);

        // Send broadcast status
        sendStatusBroadcast(false);
    }

    /**
     * Used when no token could be fetched; it leaves the token-sent flag as it was, disables push
     * and broadcasts false.
     */
    void onNetworkUnavailable() {
        Logger.log("I", logTag + "Update SF SENT_TOKEN_TO_SERVER to false unknown");
        ToastUtils.makeToast(context,
                "Switch on mobile data service to enable notifications");
        PushTableUpdater.disablePush(getApplicationContext());

        sendStatusBroadcast(false);
    }

    /**
     * Raw AsyncTask: doInBackground runs fetchToken on a worker thread, and onPostExecute passes
     * the result to handleToken on the main thread.
     */
    private class TokenFetchTask extends AsyncTask {
        protected String fetchToken(String... params) {
            String token;
            try {
                // Java interns string literals, so this shares its lock with
                // RegistrationIntentService's block on the same literal, and the two token fetches
                // do not overlap within the process.
                synchronized ("RegIntentService") {
                    InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                    token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                    Logger.log("I", logTag + "GCM Registration Token: " + token);

                    // Subscribe to topic channels
                    subscribeToTopics(token);
                }
            } catch (Exception ex) {
                Logger.log("I", logTag + "Failed to complete token refresh " + ex.toString());
                // Any failure in fetching or subscribing yields null, which handleToken treats as
                // no network.
                token = null;
            }
            return token;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchToken((String[]) params);
        }

        protected void handleToken(final String token) {
            super.onPostExecute(token);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The token is stored under gcmTokenForDapp before sendToken posts it; a null token is
            // never stored.
            if (token != null) {
                Logger.log("I", logTag + "Update GCM SF");
                sharedPreferences.edit().putString("gcmTokenForDapp", token).apply();
                sendToken(token);
            } else {
                onNetworkUnavailable();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            handleToken((String) o);
        }
    }
}
