/*
 * Gson target for a whole response object: status and message strings plus the "deals" array as a
 * list of Deal, null when absent.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class MenuLabelDealsResponse {

	@SerializedName(value = "status")
	private String status;

	@SerializedName(value = "message")
	private String message;

	@SerializedName(value = "deals")
	private ArrayList<Deal> deals;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<Deal> getDeals() {
		return deals;
	}
	
	
}
