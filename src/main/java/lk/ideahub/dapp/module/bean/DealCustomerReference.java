/*
 * Mutable pair of deal and customer identifier strings that Gson maps to and from the "dealId" and
 * "customerId" keys.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class DealCustomerReference {
	
	@SerializedName(value="dealId")
	private String dealId;
	@SerializedName(value="customerId")
	private String customerId;
	
	public String getDealId() {
		return dealId;
	}
	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	

}
