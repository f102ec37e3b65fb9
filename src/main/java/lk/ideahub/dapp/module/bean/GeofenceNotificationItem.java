/*
 * Gson target pairing a notification id string with the ProximityNotification nested under
 * "notification"; either field stays null when its key is missing.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class GeofenceNotificationItem {

	
	@SerializedName(value="notificationId")
	private String notificationId;
	
	@SerializedName(value="notification")
	private ProximityNotification notification;

	public String getNotificationId() {
		return notificationId;
	}

	public ProximityNotification getNotification() {
		return notification;
	}
	
	
}
