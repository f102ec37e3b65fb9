/*
 * Read-only Gson-mapped outlet record whose name, address and coordinates come from JSON keys.
 * Latitude and longitude stay strings, so they must be parsed before any numeric use.
 */
package lk.ideahub.dapp.module.deals.details;

import com.google.gson.annotations.SerializedName;

public class Outlet2 {

	@SerializedName("outletLat")
	private String outletLat;
	@SerializedName("outletLon")
	private String outletLon;
	@SerializedName("outletName")
	private String outletName;
	@SerializedName("outletAddress")
	private String outletAddress;

	public String getOutletLat() {
		return outletLat;
	}

	public String getOutletLon() {
		return outletLon;
	}

	public String getOutletName() {
		return outletName;
	}

	public String getOutletAddress() {
		return outletAddress;
	}

}
