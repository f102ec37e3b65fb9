/*
 * Turns geofence transitions into server calls and acts on the reply. handleIntent maps a
 * transition code to an event name. sendEvent builds a request and guards it with a per-event flag
 * saved through DappUtils. performRequest posts it with Volley, and both of its listeners clear
 * that flag. On success the JSON goes to handleResponse, which parses the notifications, keeps
 * those whose requested Bluetooth state fits the device, and hands them to GeofenceNotifier.
 */
package lk.ideahub.dapp.module.geofence;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.GeofenceNotificationItem;
import lk.ideahub.dapp.module.bean.GeofenceNotificationList;
import lk.ideahub.dapp.module.bean.GeofenceNotificationParser;
import lk.ideahub.dapp.module.bean.Named;
import lk.ideahub.dapp.module.bean.TextPair;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class GeofenceHandler {
    /**
     * Context used for the flag store, DbHelper, system services and GeofenceNotifier; it is also
     * captured by the Volley callbacks, which run after performRequest has returned.
     */
    private Context context = null;
    private final String logTag = getClass().getCanonicalName() + ": ";

    public GeofenceHandler(Context context) {
        this.context = context;
    }

    /**
     * The codes 1, 2 and 4 are the enter, exit and dwell transition values of Play services
     * geofencing. Any other value, including combined bits such as 3, is only logged and sends
     * nothing.
     */
    public void handleIntent(int transition, String identifier) {
        switch (transition) {
            case 1:
                Logger.log("I", this.logTag + "handling an intent Entered");
                sendEvent("enter", identifier);
                return;
            case 2:
                Logger.log("I", this.logTag + "handling an intent Exit");
                sendEvent("exit", identifier);
                return;
            case 4:
                Logger.log("I", this.logTag + "handling an intent Dwell");
                sendEvent("dwell", identifier);
                return;
            default:
                Logger.log("I", this.logTag + "handling an intent Unknown");
                return;
        }
    }

    void sendEvent(final String event, String identifier) {
        // The saved flag is true while a request for this event is outstanding, so a second enter
        // arriving before the first reply is dropped rather than queued. Enter, exit and dwell
        // each have their own flag, so an exit is still sent while an enter is pending.
        boolean requestStatus = DappUtils.getGfRequestStatus(this.context, event);
        if (!requestStatus) {
            TextPair textPair = new TextPair();
            textPair.setFirst(identifier);
            textPair.setSecond(event);
            ServiceRequest request = new ApiRequestBuilder().geofenceNotification(textPair);

            // When the builder returns null nothing is sent and the flag stays false, so the next
            // event of this kind tries again.
            if(request != null ){
                // The flag is set before queuing so that it is already true if another transition
                // of the same kind arrives while the request is in flight.
                DappUtils.saveGfRequestStatus(context,true, event);
                performRequest(request , event);
            }
        }
    }

    void performRequest(final ServiceRequest request , final String event){
        RequestQueue mQueue = AppController.getInstance().getRequestQueue();
        // The ServiceRequest body is posted as JSON and the reply is parsed as a JSONObject; the
        // listeners below run later, after this method has returned.
        JsonObjectRequest jsonrequest = new JsonObjectRequest(
                Request.Method.POST,
                request.getUrl(),
                request.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC "
                                + response.toString());
                        // The flag is cleared before handling, so later events of this kind are
                        // allowed again whatever handleResponse does with the reply.
                        DappUtils.saveGfRequestStatus(context,false, event);
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Logger.log("I", "Error ");
                // The flag is cleared on every failure, before the error type is examined, so
                // timeouts and lost connections also unblock the next event; the failed event
                // itself is not resent.
                DappUtils.saveGfRequestStatus(context,false, event);
                if(e instanceof TimeoutError || e instanceof NoConnectionError){
                    Logger.log("I","Connection time out or no internet connection");
                    return;
                }

                // networkResponse is set only when the server answered with an HTTP status;
                // without it the failure is logged as unexpected.
                NetworkResponse response = e.networkResponse;
                if (response != null) {
                    Logger.log("I","Error code: " + response.statusCode);

                    // Status codes are only logged; no branch retries or changes state.
                    switch (response.statusCode) {
                        case 500:
                            Logger.log("I","Error 500");

                            break;
                        default:
                            Logger.log("I","Error unknown");

                    }
                    return;
                }
                Logger.log("I","Error unexpected: ");

            }

        }
        );

        // Initial timeout 0 ms, one retry, backoff multiplier 1. Volley grows the timeout by
        // timeout × multiplier on each retry, so starting from 0 it stays 0.
        int socketTimeout = 0;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);

        jsonrequest.setRetryPolicy(policy);
        mQueue.add(jsonrequest);
    }

    /**
     * Any exception while parsing or filtering, such as a null notification or a status with a
     * null name, is caught at the bottom and logged, and the whole batch is dropped.
     */
    void handleResponse(JSONObject response){
        try {
            GeofenceNotificationList gfList = (new GeofenceNotificationParser()).parseGeofenceNotifications(response);
            if(gfList != null){
                Logger.log("I", this.logTag + " valid response");
                ArrayList<GeofenceNotificationItem> geofenceNotificationArray = gfList.getGeofenceNotifications();
                // A null or empty list ends here with nothing passed on.
                if(geofenceNotificationArray != null && geofenceNotificationArray.size() > 0){
                    Logger.log("I", this.logTag+ " notification array is not null");
                    ArrayList<GeofenceNotificationItem> geofenceNotificationFilteredArray;
                    geofenceNotificationFilteredArray = new ArrayList<>();

                    // Items are filtered three ways by device state, and items with no Bluetooth
                    // status are kept in each. Status text is uppercased and matched without
                    // regard to case, so "on", "On" and "ON" all match.
                    if(isBleSupported()) {
                        // isBluetoothEnabled also returns false when push notifications are off in
                        // DbHelper, so such a device is filtered as if Bluetooth were off.
                        if(isBluetoothEnabled()) {
                            Logger.log("I", "Ble current status switched on..");
                            // With Bluetooth on, items asking for ON, IGNORED or SUPPORTED are
                            // kept, and OFF or any other value is dropped. Example: statuses [ON,
                            // OFF, null] keep the first and third.
                            for (GeofenceNotificationItem item : geofenceNotificationArray) {
                                Named ble = item.getNotification().getDeviceBleStatus();
                                if (ble == null) {
                                    Logger.log("I", "Ble object is null..");
                                    geofenceNotificationFilteredArray.add(item);
                                } else {
                                    String status = ble.getName().toUpperCase();
                                    Logger.log("I", "Ble status:" + status);
                                    if (status.equalsIgnoreCase("ON")) {
                                        Logger.log("I", "Ble status:" + status + "added");
                                        geofenceNotificationFilteredArray.add(item);

                                    } else if (status.equalsIgnoreCase("IGNORED")) {
                                        Logger.log("I", "Ble status:" + status + "added");
                                        geofenceNotificationFilteredArray.add(item);

                                    } else if (status.equalsIgnoreCase("SUPPORTED")) {
                                        Logger.log("I", "Ble status:" + status + "added");
                                        geofenceNotificationFilteredArray.add(item);
                                    }
                                }
                            }
                        }else{
                            Logger.log("I", "Ble current status switched off..");

                            // With Bluetooth off, OFF takes the place of ON: OFF, IGNORED and
                            // SUPPORTED are kept and ON is dropped.
                            for (GeofenceNotificationItem item : geofenceNotificationArray) {
                                Named ble = item.getNotification().getDeviceBleStatus();
                                if (ble == null) {
                                    Logger.log("I","Ble object is null..");
                                    geofenceNotificationFilteredArray.add(item);
                                } else {
                                    String status = ble.getName().toUpperCase();
                                    Logger.log("I", "Ble status:" + status);
                                    if (status.equalsIgnoreCase("OFF")) {
                                        Logger.log("I", "Ble status:" + status + "added");
                                        geofenceNotificationFilteredArray.add(item);

                                    } else if (status.equalsIgnoreCase("IGNORED")) {
                                        Logger.log("I", "Ble status:" + status + "added");
                                        geofenceNotificationFilteredArray.add(item);

                                    } else if (status.equalsIgnoreCase("SUPPORTED")) {
                                        Logger.log("I", "Ble status:" + status + "added");
                                        geofenceNotificationFilteredArray.add(item);
                                    }
                                }
                            }
                        }
                    }else{
                        Logger.log("I","Ble not supported..");

                        // Below API 18 only IGNORED and status-less items survive; ON, OFF and
                        // SUPPORTED are all dropped.
                        for (GeofenceNotificationItem item : geofenceNotificationArray) {
                            Named ble = item.getNotification().getDeviceBleStatus();
                            if (ble == null) {
                                Logger.log("I","Ble object is null..");

                                geofenceNotificationFilteredArray.add(item);
                            } else {
                                String status = ble.getName().toUpperCase();
                                Logger.log("I", "Ble status:" + status);
                                if (status.equalsIgnoreCase("IGNORED")) {
                                    Logger.log("I","Ble status:" + status + "added");

                                    geofenceNotificationFilteredArray.add(item);

                                }
                            }
                        }
                    }

                    // GeofenceNotifier is created only when at least one item survived; the
                    // hasMsisdn value from the parsed list is passed through unchanged.
                    if(geofenceNotificationFilteredArray.size() >0){
                        Logger.log("I", this.logTag + " geofenceNotification filtered array in not null");
                        (new GeofenceNotifier(context)).processNotifications(geofenceNotificationFilteredArray, gfList.getHasMsisdn());
                    }
                }
            }else{
                Logger.log("I", this.logTag + " not valid response");
            }
        }catch (Exception err){
            Logger.log("I"," handleGeofenceList error "+err);

        }
    }

    /**
     * Support is decided by OS level alone: API 18 (Android 4.3) or higher returns true, without
     * checking for Bluetooth hardware.
     */
    boolean isBleSupported(){
        // use this check for android 4.3 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.log("I", "BLE LE enable device");
            return true;
        } else {
            Logger.log("I", "Device not comparable with ble le");

            return false;
        }
    }

    /**
     * Checks whether Bluetooth is currently enabled.
     */

    boolean isBluetoothEnabled(){
        // Gated on the push notification setting: when DbHelper reports it off, the adapter is
        // never consulted and false is returned. Any exception, from the database or the adapter,
        // is logged and also yields false.
        try {
            DbHelper dbHelper  = new DbHelper(context);
            if (dbHelper.isPushNotificationEnabled()) {
                BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
                // If bluetooth adapter is available it check for it is enabled or not
                if (null != bluetoothAdapter) {
                    return bluetoothAdapter.isEnabled();
                }
            }
        } catch (Exception e) {
            Logger.log("E", "registerReceiveService: " + e.toString());
        }
        return  false;
    }


    /**
     * BluetoothManager is an API 18 service, and handleResponse reaches this only inside its
     * isBleSupported branch. A null manager throws inside the try, and null is returned, which
     * isBluetoothEnabled treats as disabled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    BluetoothAdapter getBluetoothAdapter(){
        // get and verify bluetooth adapter from bluetooth manager
        BluetoothAdapter bluetoothAdapter = null;

        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            bluetoothAdapter = bluetoothManager.getAdapter();

        } catch (Exception e) {
            Logger.log("E", "Ble manager get adapter error "+e.toString());
            Logger.log("IB", "Ble manager get adapter was null ");

        }
        return bluetoothAdapter;
    }
}
