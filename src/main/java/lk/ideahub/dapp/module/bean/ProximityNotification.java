/*
 * Read-only Gson target for one proximity notification. It holds text fields, two int settings and
 * nested Deal, Beacon2 and Named objects, all filled from the keys named in the annotations.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class ProximityNotification {
	
	@SerializedName(value="notificationId")
	private String notificationId;
			
	@SerializedName(value="message")
	private String message;
	
	/**
	 * isProminent is a String, not a boolean, so callers compare its text rather than test a flag.
	 */
	@SerializedName(value="isProminent")
	private String isProminent; 
	
	/**
	 * Gson leaves the int fields at 0 when no matching key is present, so a value of 0 cannot be
	 * told apart from an absent key; the object-typed fields stay null instead.
	 */
	@SerializedName(value="activeProximity")
	private int activeProximity;
	
	@SerializedName(value="refreshTimeout")
	private int refreshTimeout;
	
	@SerializedName(value="uuid")
	private String uuid;
	
	@SerializedName(value="image")
	private String image;
	
	@SerializedName(value="deal")
	private Deal deal;
	
	@SerializedName(value="beacon")
	private Beacon2 beacon;

	@SerializedName(value="deviceBleStatus")
	private Named deviceBleStatus;


	public String getNotificationId() {
		return notificationId;
	}

	public String getMessage() {
		return message;
	}

	public String getIsProminent() {
		return isProminent;
	}

	public int getActiveProximity() {
		return activeProximity;
	}

	public int getRefreshTimeout() {
		return refreshTimeout;
	}

	public String getUuid() {
		return uuid;
	}

	public String getImage() {
		return image;
	}

	public Deal getDeal() {
		return deal;
	}

	public Beacon2 getBeacon() {
		return beacon;
	}

	public Named getDeviceBleStatus() {
		return deviceBleStatus;
	}


	
	
}
