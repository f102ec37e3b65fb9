/*
 * Holds the hasMsisdn string and a list of GeofenceNotificationItem entries.
 * GeofenceNotificationParser fills it through the setters after parsing the array separately. The
 * getter returns the stored list itself, not a copy.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class GeofenceNotificationList {

	@SerializedName(value="hasMsisdn")
	private String hasMsisdn;
	
	@SerializedName(value="geofenceNotifications")
	private ArrayList<GeofenceNotificationItem> geofenceNotifications;

	public String getHasMsisdn() {
		return hasMsisdn;
	}

	public void setHasMsisdn(String hasMsisdn) {
		this.hasMsisdn = hasMsisdn;
	}

	
	public void setGeofenceNotifications(
			ArrayList<GeofenceNotificationItem> geofenceNotifications) {
		this.geofenceNotifications = geofenceNotifications;
	}
	

	public ArrayList<GeofenceNotificationItem> getGeofenceNotifications() {
		return geofenceNotifications;
	}

	
}
