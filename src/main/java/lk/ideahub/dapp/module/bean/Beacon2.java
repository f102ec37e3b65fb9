/*
 * Read-only holder for a beacon id parsed from the JSON key beaconId.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class Beacon2 {
	
	@SerializedName("beaconId")
	private String beaconId;

	public String getBeaconId() {
		return beaconId;
	}
	
}
