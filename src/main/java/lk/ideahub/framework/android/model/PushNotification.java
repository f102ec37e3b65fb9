/*
 * Gson model of a push notification record, with an int id and String fields for the notification
 * id, beacon id, raw payload, time, type, state and view flags. Each field maps to the JSON key in
 * its annotation. Flags such as isActive and isViewedInHistory are Strings, not booleans, and
 * nothing here interprets their values. time can be set but has no getter.
 */
package lk.ideahub.framework.android.model;

import com.google.gson.annotations.SerializedName;

public class PushNotification {

	@SerializedName("id")
	private int id;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	@SerializedName("notificationId")
	private String notificationId;

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getNotificationId() {
		return notificationId;
	}

	@SerializedName("beaconId")
	private String beaconId;

	public void setBeaconId(String beaconId) {
		this.beaconId = beaconId;
	}

	public String getBeaconId() {
		return beaconId;
	}

	/**
	 * Holds a JSON payload as plain text; it is not parsed here.
	 */
	@SerializedName("json")
	private String json;

	public void setJson(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

	@SerializedName("time")
	private String time;

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	@SerializedName("type")
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}
	
	@SerializedName("state")
	private String state;

	public void setState(String state) {
		this.state = state;
	}

	public String getIsActive() {
		return isActive;
	}

	@SerializedName("isActive")
	private String isActive;

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getIsViewedInHistory() {
		return isViewedInHistory;
	}

	@SerializedName("isViewedInHistory")
	private String isViewedInHistory;

	
	public void setIsViewedInHistory(String isViewedInHistory) {
		this.isViewedInHistory = isViewedInHistory;
	}
	

	/**
	 * Stored separately from type, and neither value is checked against the other.
	 */
	@SerializedName("notificationType")
	private String notificationType;
	
	public String getNotificationType() {
		return notificationType;
	}
	
	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}
	
}
