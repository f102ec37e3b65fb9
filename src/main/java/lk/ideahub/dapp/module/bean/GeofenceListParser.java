/*
 * Extracts the "geofences" array from the "response" object of a server reply and has Gson turn it
 * into a list of Geofence objects. "geofenceCount" and "hasMsisdn" are read only for the log, yet
 * both must be present. Any failure is logged and produces null.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.dapp.module.geofence.Geofence;
import lk.ideahub.framework.android.common.Logger;

public class GeofenceListParser {

	public ArrayList<Geofence> parseGeofences(JSONObject respJson) {
		ArrayList<Geofence> geofences = null ;
		try {
			JSONObject geofenceRoot = respJson
					.getJSONObject("response");
			Logger.log("I", "resp-:" + geofenceRoot.toString());
			// getString throws JSONException when a key is absent, so a reply missing either
			// logged key ends in the catch and returns null instead of a list.
			String geofenceCount = geofenceRoot
					.getString("geofenceCount");
			String hasMsisdn = geofenceRoot.getString("hasMsisdn");
			JSONArray geofencesJsonArray = geofenceRoot
					.getJSONArray("geofences");
			if (geofencesJsonArray != null) {
				Logger.log("I", "Geofence array is not null");
				Logger.log("I", "Geofence:" + geofenceCount
						+ " hasMsIsDn:" + hasMsisdn);
				Gson gson = new Gson();
				// The TypeToken captures ArrayList<Geofence>, so each array element is
				// deserialized as a Geofence and not as a generic map.
				Type geofenceListType = new TypeToken<ArrayList<Geofence>>() {
				}.getType();
				geofences = gson
						.fromJson(geofencesJsonArray.toString(),
								geofenceListType);
				
			} else {
				Logger.log("I", " Geofence array is  null");
			}
		} catch (Exception e) {
			Logger.log("E",
					"Unable to parse geofence object " + e.toString());
			geofences = null;
		}
		return geofences;
	}

	
}
