/*
 * An activity that periodically checks whether the device has moved far from where the geofence
 * list was last fetched and, if so, fetches it again. A Timer fires after 10 s and then every 60
 * s, posting checkLocationChange to the main thread. That method compares the latest GPS location
 * stored in the database with the location saved in SharedPreferences, and sends a geofence list
 * request when they are over 1000 m apart or when no location is saved. The response is parsed and
 * written to the database in one transaction, the fetch location is saved, and GeofenceMonitor is
 * asked to register the geofences; onDestroy stops the timer and drops pending posts.
 */
package lk.ideahub.dapp.module.geofence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.GeofenceListParser;
import lk.ideahub.dapp.module.bean.TextPairHolder;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.GpsLocation;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class TestMe  extends Activity {

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    final Handler handler = new Handler();

    private Context context;

    private final String tag = getClass().getCanonicalName();

    /**
     * Must run before timer.schedule in onCreate; the TimerTask runs on the Timer's background
     * thread, so it only posts the check to the handler.
     */
    public void initTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                //post the location check to the main thread
                handler.post(new Runnable() {
                    public void run() {
                        checkLocationChange();

                    }
                });
            }
        };
    }


    /**
     * Both values are kept as strings under lstGfUpdateLat and lstGfUpdateLon and are read back in
     * checkLocationChange as the reference point for the next distance check.
     */
    void saveLastGeofenceLocation(String lati, String longi){
        Logger.log("I",tag+" location sf updated");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString("lstGfUpdateLat",lati).apply();
        sharedPreferences.edit().putString("lstGfUpdateLon",longi).apply();

    }

    /**
     * Each geofence is inserted inside one transaction. The fetch location is saved only after the
     * success mark, so if an insert throws, the saved location stays as it was and the next timer
     * tick measures from the older point again.
     */
    void saveGeofences(final ArrayList<Geofence> geofenceResponses,final GpsLocation gpsLocation){
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db=dbHelper.beginTransaction();
        try{
            for(int i=0;i<geofenceResponses.size();i++){
                dbHelper.insertGeofence(db,geofenceResponses.get(i));
            }
            dbHelper.markTransactionSuccessful(db);
            saveLastGeofenceLocation(gpsLocation.getLati(),gpsLocation.getLongi());
        }catch (Exception e){
            Logger.log("I","update db error "+e.toString());
        }finally {
            if(db != null)
                dbHelper.endTransaction(db);
        }
    }

    /**
     * Sends the POST through the app-wide Volley queue. A response goes to handleGeofenceResponse,
     * while errors (timeout, no connection, 500 or others) are only logged, leaving the saved
     * location unchanged.
     */
    void requestGeofenceList(ServiceRequest serviceRequest, final GpsLocation gpsLocation){
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                serviceRequest.getUrl(), serviceRequest.getBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.log("I", "SUC " + response.toString());
                handleGeofenceResponse(response,gpsLocation);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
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
        // DefaultRetryPolicy arguments are the initial timeout in ms (0), the maximum number of
        // retries (1) and the backoff multiplier (1f).
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        queue.add(jsObjRequest);
    }

    /**
     * A null parsed list saves nothing and leaves the saved location unchanged; any exception in
     * parsing, saving or registering is logged here.
     */
    void handleGeofenceResponse (JSONObject jsonObject, final GpsLocation gpsLocation){
        try{
            GeofenceListParser geofenceListParser = new GeofenceListParser();
            ArrayList<Geofence> geofenceResponses = geofenceListParser.parseGeofences(jsonObject);
            if(geofenceResponses != null) {
                Logger.log("I",tag+" Add gf to table");
                saveGeofences(geofenceResponses,gpsLocation);
                // The rows are logged as read back from the database, after the save, and the
                // geofences are then registered from there by GeofenceMonitor.
                logGeofences();
                //create geofences
                GeofenceMonitor.getInstance().addGeofences(context);
            }
        }catch (Exception e){
            Logger.log("I"," handleGeofenceList error "+e);
        }
    }

    /**
     * Example: with the saved point 1500 m from the latest GPS location, distanceTo returns about
     * 1500 metres, which is over 1000, so a request is sent; at 800 m nothing happens. Exactly
     * 1000 m also sends nothing.
     */
    void checkLocationChange(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Both keys must be present to compare distances; if either is missing, the else branch
        // requests the list at once using the current database location.
        String gfUpdateLat = sharedPreferences.getString("lstGfUpdateLat",null);
        String gfUpdateLon = sharedPreferences.getString("lstGfUpdateLon",null);
        if(gfUpdateLat != null && gfUpdateLon != null){
            DbHelper dbHelper=new DbHelper(context);
            GpsLocation gpsLocation=dbHelper.getLocationInfo();
            if(gpsLocation != null){
                Logger.log("I",tag+" calculate distance between two locations");
                Location posLocation = new Location("LastGpsUpdate");
                // The stored latitude and longitude strings must parse as doubles; parse errors
                // are not caught in this method.
                posLocation.setLatitude(Double.parseDouble(gpsLocation.getLati()));
                posLocation.setLongitude(Double.parseDouble(gpsLocation.getLongi()));

                Location lastGfLocation = new Location("LastGeofenceUpdate");
                lastGfLocation.setLatitude(Double.parseDouble(gfUpdateLat));
                lastGfLocation.setLongitude(Double.parseDouble(gfUpdateLon));

                float distance = lastGfLocation.distanceTo(posLocation);
                if(distance > 1000){
                    Logger.log("I",tag+" Distance is more than 1KM");
                    if(gpsLocation != null) {
                        Logger.log("I", tag + " Location info was available in database");
                        TextPairHolder request=new TextPairHolder();
                        request.setFirst(gpsLocation.getLati());
                        request.setSecond(gpsLocation.getLongi());

                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = apiRequestBuilder.listOfGeofences(request);
                        requestGeofenceList(serviceRequest,gpsLocation);
                    }else{
                        Logger.log("I", tag + " Location info was not available in database");
                    }
                }else{
                    Logger.log("I",tag+" Distance less than 1KM");
                }
            }else{
                Logger.log("I",tag+" unknown situation");
            }

        }else{
            Logger.log("I", tag + "No location info in sf");

            DbHelper dbHelper=new DbHelper(context);
            GpsLocation gpsLocation=dbHelper.getLocationInfo();
            if(gpsLocation != null){
                Logger.log("I", tag + " Location info was available in database");
                TextPairHolder request=new TextPairHolder();
                request.setFirst(gpsLocation.getLati());
                request.setSecond(gpsLocation.getLongi());

                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                ServiceRequest serviceRequest = apiRequestBuilder.listOfGeofences(request);
                requestGeofenceList(serviceRequest,gpsLocation);
            }else{
                Logger.log("I", tag + " Location info was not available in database");
            }
        }
    }

    /**
     * Reads all geofences from the database and logs each one's id, name, coordinates and radius,
     * or a single line when the table is empty.
     */
    void logGeofences(){
        Geofence geofence;
        DbHelper dbHelper = new DbHelper(context);
        ArrayList<Geofence> geofenceArrayList = dbHelper.getGeofences();
        if(geofenceArrayList.size()>0){
            for(int i=0;i<geofenceArrayList.size();i++){
                geofence=geofenceArrayList.get(i);
                Logger.log("I","gfId "+geofence.getId());
                Logger.log("I","gfName "+geofence.getName());
                Logger.log("I","gfLat "+geofence.getLatitude());
                Logger.log("I","gfLon "+geofence.getLongitude());
                Logger.log("I", "gfRadius " + geofence.getRadius());
                Logger.log("I","------------------------------------------");
            }

        }else{
            Logger.log("I","No data in GF ");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_me);
        context = this;
        timer = new Timer();
        initTimerTask();
        // The first check runs 10000 ms after onCreate and then every 60000 ms.
        timer.schedule(timerTask, 10000, 60000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks, and removing all handler callbacks drops any
        // check already posted but not yet run.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
