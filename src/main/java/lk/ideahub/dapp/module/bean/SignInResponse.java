package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class SignInResponse {
	
	@SerializedName("status")
	private String status;
	
	@SerializedName("message")
	private String message;
	
	/**
	 * Stays null when the reply carries no "customer" object, so check it before use even when
	 * status is present.
	 */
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
