/*
 * Pairs a ProximityNotification with its Beacon2, read from the notification and beacon keys;
 * there are no setters, so only parsing fills it.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class BeaconNotification {
	@SerializedName("notification")
	private ProximityNotification notification;
	
	@SerializedName("beacon")
	private Beacon2 beacon;

	public ProximityNotification getNotification() {
		return notification;
	}

	public Beacon2 getBeacon() {
		return beacon;
	}
	
}
