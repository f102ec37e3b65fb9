/*
 * Runs as a started background service that collects balanced-power fused location fixes, stores
 * each fix in the local database, and downloads the server's geofence list again when the device
 * has moved more than 1000 metres from the point of the last download, when no download point is
 * recorded, or once an hour from a timer. onStartCommand captures the application context,
 * schedules the timer and builds the GoogleApiClient, and onConnected then starts the location
 * updates. Each fix flows through storeLocation, refreshIfMoved, refreshGeofences,
 * downloadGeofences and a Volley POST. The response is parsed, replaces the geofence table in one
 * transaction, records the download point in shared preferences and hands the geofences to the
 * monitor. Several of these steps read the `context` field, so they need onStartCommand to have
 * run first.
 */
package lk.ideahub.framework.android.gps;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.GeofenceListParser;
import lk.ideahub.dapp.module.bean.TextPairHolder;
import lk.ideahub.dapp.module.geofence.Geofence;
import lk.ideahub.dapp.module.geofence.GeofenceMonitor;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.GpsLocation;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class LocationUpdateServiceBalanced extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    /**
     * Canonical class name, prefixed to some of the log messages below.
     */
    private final String logTag = getClass().getCanonicalName();

    protected GoogleApiClient googleApiClient;

    protected LocationRequest locationRequest;

    /**
     * Most recent fix; onConnected seeds it from the fused provider's cached location only while
     * it is still null.
     */
    protected Location lastLocation;

    /**
     * Boxed flag that onConnected unboxes. onStartCommand sets it to true before it builds the
     * client, so it already holds a value when the connection callback arrives.
     */
    protected Boolean requestingUpdates;

    /**
     * Time of day of the last fix, formatted with the default locale's time format.
     */
    protected String lastUpdateTime;

    /**
     * Application context captured in onStartCommand. saveLastGeofenceLocation, saveGeofences,
     * downloadGeofences and registerGeofences read it.
     */
    private Context context;

    /**
     * Drives the hourly geofence pull. It is cancelled and replaced on each start command, so only
     * one schedule is active at a time.
     */
    private Timer timer;

    private TimerTask timeoutTask;

    /**
     * Set only while downloadGeofences runs. That call returns as soon as the request is queued,
     * so the flag is cleared before the server responds.
     */
    private boolean refreshing=false;

    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * service, so timer work posted through it runs on that thread.
     */
    final Handler handler=new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    /**
     * Saves only the coordinates of the fix and then checks whether a geofence refresh is due. The
     * check is skipped if the insert throws, and any exception is logged and swallowed.
     */
    private void storeLocation(Location loc) {
        try {
            DbHelper db = new DbHelper(getApplicationContext());
            GpsLocation ui_loc = new GpsLocation();
            ui_loc.setLati(String.valueOf(loc.getLatitude()));
            ui_loc.setLongi(String.valueOf(loc.getLongitude()));
            // The id and both time fields are stored as empty strings. The coordinates are kept as
            // decimal strings, which refreshIfMoved parses back into doubles.
            ui_loc.setId("");
            ui_loc.setGpsTime("");
            ui_loc.setTime("");

            db.insertLocationInfo(ui_loc);
            refreshIfMoved(ui_loc);

        } catch (Exception e) {
            Logger.log("I", "Location update error");
        }
    }

    /**
     * A TimerTask cannot be scheduled twice, so a fresh task is built before each new Timer
     * schedules it.
     */
    public void createTimeoutTask() {
        //create timeoutTask
        timeoutTask=new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread. Posting to the handler moves the refresh onto
                // the service's thread, where the location callbacks also arrive.
                handler.post(new Runnable() {
                    public void run() {
                        Logger.log("I", "pull geofence from time out");
                        refreshGeofences();
                    }
                });
            }
        };
    }

    /**
     * Called when the connection to the {@link GoogleApiClient} is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Logger.log("I", "Connection suspended");
        // Attempt to reconnect
        googleApiClient.connect();
    }

    /**
     * When the location is changed
     */
    @Override
    public void onLocationChanged(Location location) {
        // A null location is recorded in the fields but never written to the database.
        lastLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if(lastLocation!=null) {
            storeLocation(lastLocation);
        }
    }

    /**
     * Runs when a {@link GoogleApiClient} object successfully connects
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.log("I", "Connected to GoogleApiClient");

        // When no fix has arrived yet, the cached location is read. If neither location permission
        // is granted the method returns early, which also skips starting updates.
        if (lastLocation == null) {
            // no location permission granted
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The cached location may be null, so lastLocation can stay null after this call.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }
        if(requestingUpdates){
            // Updates can only be requested here because the API requires a connected client.
            startLocationUpdates();
        }
    }

    /**
     * Run when {@link GoogleApiClient} is unable to connect
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure is only logged. The client stays non-null, so later start commands do not build
        // a new one.
        Logger.log("I", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * The two coordinates are written in separate edits, each applied asynchronously, as strings
     * that refreshIfMoved reads back.
     */
    void saveLastGeofenceLocation(String latitude,String longitude) {
        Logger.log("I", logTag + " location sf updated");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("lstGfUpdateLat",latitude).apply();
        prefs.edit().putString("lstGfUpdateLon",longitude).apply();
    }

    /**
     * Deletes every stored geofence and inserts the new list inside one transaction. The download
     * point is saved only after every insert has succeeded and the transaction has been marked
     * successful. An empty list clears the table and still records the point.
     */
    void saveGeofences(ArrayList<Geofence> geofence_list,GpsLocation location) {
        DbHelper db = new DbHelper(context);
        SQLiteDatabase database=db.beginTransaction();
        try {
            db.deleteGeofences(database);
            for (int i = 0; i < geofence_list.size(); i++) {
                db.insertGeofence(database, geofence_list.get(i));
            }
            db.markTransactionSuccessful(database);
            saveLastGeofenceLocation(location.getLati(), location.getLongi());
            Logger.log("I", logTag + "---- Download geofence finished----");
        } catch (Exception e) {
            Logger.log("I", "update db error " + e.toString());
        }finally {
            // endTransaction is called only when a database handle was obtained.
            if(database!=null) {
                db.endTransaction(database);
            }
        }
    }

    /**
     * Compares the new fix with the stored download point using Location.distanceTo, which returns
     * metres. Example: stored 6.9000, 79.8600 and fix 6.9100, 79.8600 are about 1112 m apart, so a
     * refresh runs; a fix at 6.9050 is about 556 m away, so nothing happens.
     */
    void refreshIfMoved(GpsLocation ui_location){
        try {
            Context context=getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String shared_last_update_lat = prefs.getString("lstGfUpdateLat", null);
            String shared_last_update_lon = prefs.getString("lstGfUpdateLon", null);
            // Both keys must be present. Until a download succeeds, every fix triggers a refresh.
            if (shared_last_update_lat != null && shared_last_update_lon != null) {
                //if more than 1000 meters had travelled since the last geofence pull then pull again
                Location gps_location = new Location("LastGpsUpdate");
                gps_location.setLatitude(Double.parseDouble(ui_location.getLati()));
                gps_location.setLongitude(Double.parseDouble(ui_location.getLongi()));
                Location last_location = new Location("LastGeofenceUpdate");
                last_location.setLatitude(Double.parseDouble(shared_last_update_lat));
                last_location.setLongitude(Double.parseDouble(shared_last_update_lon));
                if (last_location.distanceTo(gps_location) > 1000) {
                    refreshGeofences();
                }
            } else {
                //no geofence pull recorded yet
                refreshGeofences();
            }
        }catch (Exception e){
            Logger.log("E", "Location update service error "+e.toString());
        }
    }

    /**
     * Posts the request body to the request's URL through the app-wide Volley queue. ui_location
     * travels with the request, so the saved download point is the location the request was built
     * from.
     */
    void fetchGeofences(ServiceRequest request,final GpsLocation ui_location) {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        String url = request.getUrl();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, request.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        handleGeofenceResponse(response,ui_location);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                // Errors are only logged. No download point is saved, so the next qualifying fix
                // or the next timer tick tries again.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                    }
                }
            }
        });
        // The policy sets a timeout value of 0 ms, one retry and a backoff multiplier of 1.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        queue.add(jsonObjReq);
    }

    /**
     * A null parse result saves and registers nothing. Any exception from parsing, saving or
     * registering is logged and swallowed.
     */
    void handleGeofenceResponse(JSONObject response,GpsLocation ui_location) {
        try {
            GeofenceListParser parser = new GeofenceListParser();
            ArrayList<Geofence> geofence_list = parser.parseGeofences(response);
            if (geofence_list != null) {
                Logger.log("I", logTag + " Add gf to table");
                saveGeofences(geofence_list,ui_location);
                // Registration runs after the new list has been saved.
                registerGeofences();
            }
        } catch (Exception e) {
            Logger.log("I", " handleGeofenceList error " + e);
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Logger.log("I", "Building GoogleApiClient");
        // Registers this service for connection callbacks and asks for the LocationServices API.
        // The location request is created before connect so that onConnected has it ready.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this).addApi(LocationServices.API).build();
        createLocationRequest();
        googleApiClient.connect();
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        locationRequest.setInterval(10000);
        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        locationRequest.setFastestInterval(5000);
        // Balanced power priority trades accuracy for battery use.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    protected void startLocationUpdates() {
        // Either permission is enough. Without one, no updates are requested and nothing is
        // logged.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        // The fused API needs a connected client here, which is why onDestroy checks isConnected
        // first.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    void refreshGeofences(){
        if(!refreshing){
            refreshing=true;
            downloadGeofences();
            refreshing=false;
        }
    }


    /**
     * Builds the request from the location that db.getLocationInfo returns, not from the fix
     * passed to refreshIfMoved. If the database returns null, only a log line is written.
     */
    public void downloadGeofences() {
        DbHelper db = new DbHelper(context);
        //fetch location info from database
        GpsLocation ui_location = db.getLocationInfo();
        if (ui_location != null) {
            Logger.log("I", logTag + "---- Download geofence ----");
            Logger.log("I", logTag + " Location info was available in database");
            TextPairHolder geofenceRequestData = new TextPairHolder();
            geofenceRequestData.setFirst(ui_location.getLati());
            geofenceRequestData.setSecond(ui_location.getLongi());
            ServiceRequest request = new ApiRequestBuilder().listOfGeofences(geofenceRequestData);
            fetchGeofences(request, ui_location);
        } else {
            Logger.log("I", logTag + " Location info was not available in database");
        }
    }

    void registerGeofences(){
        GeofenceMonitor.getInstance().addGeofences(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the hourly pulls before the client is torn down.
        if (timer != null) {
            timer.cancel();
        }
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        googleApiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set first because the download and save paths read this field.
        context=getApplicationContext();
        // Repeated start commands would otherwise stack several hourly schedules.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        createTimeoutTask();
        // Pull geofence data every 1 hour
        timer.schedule(timeoutTask,3600000,3600000);
        requestingUpdates=true;
        // The client is built and connected only once, on the first start command.
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
        // Keeps the platform's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }


}
