/*
 * Builds a GeofenceNotificationList from the "response" object of a server reply. Gson turns the
 * "geofenceNotifications" array into GeofenceNotificationItem objects, each with a nested
 * ProximityNotification. The hasMsisdn string is copied in through a setter. Failures are logged
 * and reported as null.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class GeofenceNotificationParser {

	public GeofenceNotificationList parseGeofenceNotifications(JSONObject respJson) {
		GeofenceNotificationList geofenceNotificiatonList = null;
		try {
			// The keys "response", "geofenceNotificationCount", "hasMsisdn" and
			// "geofenceNotifications" must all exist, or a JSONException sends control to the
			// catch and the method returns null. The count key differs from the
			// "notificationCount" that the beacon replies use.
			JSONObject geofenceNotificationRoot = respJson
					.getJSONObject("response");
			Logger.log("I", "resp-:" + geofenceNotificationRoot.toString());
			String notificationCount = geofenceNotificationRoot
					.getString("geofenceNotificationCount");
			String hasMsisdn = geofenceNotificationRoot.getString("hasMsisdn");
			JSONArray geofenceNotificationsJsonArray = geofenceNotificationRoot
					.getJSONArray("geofenceNotifications");
			if (geofenceNotificationsJsonArray != null) {
				Logger.log("I", "Geofence array is not null");
				Logger.log("I", "Geofence:" + notificationCount
						+ " hasMsIsDn:" + hasMsisdn);
				Gson gson = new Gson();
				// The captured generic type lets Gson build GeofenceNotificationItem elements
				// along with their nested notification objects.
				Type beaconListType = new TypeToken<ArrayList<GeofenceNotificationItem>>() {
				}.getType();
				ArrayList<GeofenceNotificationItem> geofenceNotifications = gson
						.fromJson(geofenceNotificationsJsonArray.toString(),
								beaconListType);
				geofenceNotificiatonList = new GeofenceNotificationList();
				geofenceNotificiatonList
						.setHasMsisdn(hasMsisdn);
				geofenceNotificiatonList
						.setHasMsisdn(hasMsisdn);
				geofenceNotificiatonList
						.setGeofenceNotifications(geofenceNotifications);
			} else {
				Logger.log("I", " geofenceNotifications array is  null");
			}
		} catch (Exception e) {
			Logger.log("E",
					"Unable to parse geofenceNotifications object " + e.toString());
			geofenceNotificiatonList = null;
		}
		return geofenceNotificiatonList;
	}
}
