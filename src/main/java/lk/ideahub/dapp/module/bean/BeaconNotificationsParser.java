/*
 * Builds a BeaconNotificationList from the "response" object of a server reply. Gson turns the
 * "beaconNotifications" array into BeaconNotification objects, and hasMsisdn is read as a string.
 * The setters then store both in a new list object. Any failure along the way is logged and
 * reported by returning null.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class BeaconNotificationsParser {

	public BeaconNotificationList parseBeaconNotifications(JSONObject respJson) {
		BeaconNotificationList beaconNotificiatonList = null;
		// The keys "response", "notificationCount", "hasMsisdn" and "beaconNotifications" must all
		// be present. getJSONObject, getString and getJSONArray throw JSONException for a missing
		// key, and the catch turns that into a null result.
		try {
			JSONObject beaconNotificationRoot = respJson
					.getJSONObject("response");
			Logger.log("I", "resp-:" + beaconNotificationRoot.toString());
			// notificationCount only appears in the log line, yet it is still required: its
			// absence throws.
			String notificationCount = beaconNotificationRoot
					.getString("notificationCount");
			String hasMsisdn = beaconNotificationRoot.getString("hasMsisdn");
			JSONArray dealsJsonArray = beaconNotificationRoot
					.getJSONArray("beaconNotifications");
			if (dealsJsonArray != null) {
				Logger.log("I", "Notification array is not null");
				Logger.log("I", "dealCount:" + notificationCount
						+ " hasMsIsDn:" + hasMsisdn);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// BeaconNotification objects instead of untyped maps.
				Type beaconListType = new TypeToken<ArrayList<BeaconNotification>>() {
				}.getType();
				ArrayList<BeaconNotification> beaconNotifications = gson
						.fromJson(dealsJsonArray.toString(),
								beaconListType);
				beaconNotificiatonList = new BeaconNotificationList();
				beaconNotificiatonList
						.setHasMsisdn(hasMsisdn);
				beaconNotificiatonList
						.setHasMsisdn(hasMsisdn);
				beaconNotificiatonList
						.setBeaconNotifications(beaconNotifications);
			} else {
				Logger.log("I", " Deal array is  null");
			}
		} catch (Exception e) {
			Logger.log("E",
					"Unable to parse deal object " + e.toString());
			beaconNotificiatonList = null;
		}
		return beaconNotificiatonList;
	}

	
}
