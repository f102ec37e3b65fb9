/*
 * Holds the hasMsisdn string and a list of BeaconNotification objects. BeaconNotificationsParser
 * fills it through the setters after Gson has parsed the array on its own.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BeaconNotificationList {

	@SerializedName(value="hasMsisdn")
	private String hasMsisdn;
	
	@SerializedName(value="beaconNotifications")
	private ArrayList<BeaconNotification> beaconNotifications;

	public String getHasMsisdn() {
		return hasMsisdn;
	}

	public void setHasMsisdn(String hasMsisdn) {
		this.hasMsisdn = hasMsisdn;
	}

	
	public void setBeaconNotifications(
			ArrayList<BeaconNotification> beaconNotifications) {
		this.beaconNotifications = beaconNotifications;
	}
	

	/**
	 * Returns the stored list itself rather than a copy, so changes made by a caller show up in
	 * this object.
	 */
	public ArrayList<BeaconNotification> getBeaconNotifications() {
		return beaconNotifications;
	}

	
}
