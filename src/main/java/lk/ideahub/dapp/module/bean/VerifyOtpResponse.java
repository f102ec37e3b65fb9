/*
 * Read-only reply to OTP verification: status and message strings plus a nested Customer bound
 * from the customer key, null when absent.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class VerifyOtpResponse {
	
	@SerializedName("status")
	private String status;
	
	@SerializedName("message")
	private String message;
	
	@SerializedName("customer")
	private Customer customer;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Customer getCustomer() {
		return customer;
	}

}
