/*
 * Request body carrying a single customer id, written by Gson under the key customerId.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class CustomerIdRequest {
	
	@SerializedName("customerId")
	private String customerId;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
}
