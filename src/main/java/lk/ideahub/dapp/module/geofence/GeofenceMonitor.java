/*
 * Reads stored geofences from DbHelper and turns each into a Play services circular geofence. Each
 * geofence never expires, fires on enter, exit and dwell, and counts as dwelling after two minutes
 * inside. A non-empty list is handed to GeofenceStore, and an empty or missing stored list is only
 * logged.
 */
package lk.ideahub.dapp.module.geofence;

import android.content.Context;

import java.util.ArrayList;

import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;

public class GeofenceMonitor {

	/**
	 * Created on the first getInstance call and reused afterwards; the class keeps no other state
	 * between calls.
	 */
	private static GeofenceMonitor instance = null;
	/**
	 * Loitering delay: 120000 ms is two minutes inside a region before a dwell transition fires.
	 */
	private final int timeoutMillis = 120000;
	private final String className;

	private GeofenceMonitor() {
		this.className = this.getClass().getCanonicalName();
	}

	public static GeofenceMonitor getInstance() {
		if(GeofenceMonitor.instance == null) {
			Logger.log("I","MonitorGeoFence new instance created *******");
			GeofenceMonitor.instance = new GeofenceMonitor();
		}
		return GeofenceMonitor.instance;
	}

	public void addGeofences(Context context) {
		DbHelper dbHelper = new DbHelper(context);
		ArrayList<Geofence> geoFences = dbHelper.getGeofences();

		ArrayList<com.google.android.gms.location.Geofence> geofenceList = new ArrayList<com.google.android.gms.location.Geofence>();
		if(geoFences != null) {
			Logger.log("I", "---Adding geofence---");
			for(Geofence geofence : geoFences){
				String identifier = geofence.getGeofenceId();
				// Coordinates and radius are stored as strings. A value that does not parse throws
				// NumberFormatException out of this method, and then no geofence from the list is
				// registered.
				Double latitude = Double.parseDouble(geofence.getLatitude());
				Double longitude = Double.parseDouble(geofence.getLongitude());
				float radius = Float.parseFloat(geofence.getRadius());
				Logger.log("I",this.className+" data:"+identifier+","+latitude+","+longitude+","+radius);

				// The stored geofence id becomes the request id, and mask 7 sets the 1, 2 and 4
				// bits that GeofenceHandler.handleIntent maps to events.
				geofenceList.add(new com.google.android.gms.location.Geofence.Builder()
						.setRequestId(identifier)
						.setCircularRegion(latitude, longitude, radius)
						.setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
						.setLoiteringDelay(timeoutMillis)
						// enter | exit | dwell
						.setTransitionTypes(7).build());
			}

			if(!geofenceList.isEmpty()) {
				Logger.log("I", this.className + " MonitorGeoFence Add geo fence");
				new GeofenceStore(context, geofenceList, null);
			}else{
				Logger.log("I", this.className+" Add geo fence fails. No GF defined in database");
			}
		}else{
			Logger.log("I", this.className+" Add geo fence fails. No GF defined in database2");
		}
	}
}
