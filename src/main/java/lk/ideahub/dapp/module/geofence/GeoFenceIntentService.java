/*
 * Background worker that receives geofence alerts from Google Play services and turns each one
 * into calls on GeofenceHandler. onHandleIntent runs on the IntentService worker thread, one
 * intent at a time: it reads the transition type, collects the request ID of every triggered
 * geofence, and hands each ID with that type to a new handler built on the application context.
 * Events that report an error are skipped.
 */
package lk.ideahub.dapp.module.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import lk.ideahub.framework.android.common.Logger;

public class GeoFenceIntentService extends IntentService {

    private final String logTag = this.getClass().getCanonicalName() + ": ";

    public GeoFenceIntentService() {
        super("GeoFenceIntentService");
    }

    /**
     * Parses the intent a second time and maps each triggering geofence to its request ID, keeping
     * the list order.
     */
    private String[] getTriggeredGeofenceIds(Intent intent) {
        Logger.log("I", logTag + "get triggering Geofences");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        List<Geofence> triggerList = geofencingEvent.getTriggeringGeofences();
        // Sized to the trigger list, so an empty list gives an empty array and no handler calls.
        String[] triggerIds = new String[triggerList.size()];

        for (int i = 0; i < triggerList.size(); i++) {
            triggerIds[i] = triggerList.get(i).getRequestId();
        }

        return triggerIds;
    }

    void handleGeofenceTransition(int geofenceTransition, String geofenceId) {
        Logger.log("I", logTag + " geofenceId:" + geofenceId);

        // A fresh handler per ID, built on the application context rather than the service, which
        // ends after the intent is handled.
        GeofenceHandler geofenceHandler = new GeofenceHandler(getApplicationContext());
        geofenceHandler.handleIntent(geofenceTransition, geofenceId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        Logger.log("I", logTag + "handling an intent");

        // Test if there was an error.
        if (!geofencingEvent.hasError()) {
            // Reached only when the event has no error; an event with an error is dropped without
            // further logging.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            Logger.log("I", logTag + "handling transition type:" + geofenceTransition);
            String[] triggerIds = getTriggeredGeofenceIds(intent);

            // Every ID from one intent is handled in turn with the same transition type.
            for (int i = 0; i < triggerIds.length; i++) {
                handleGeofenceTransition(geofenceTransition, triggerIds[i]);
            }
        }
    }

}
