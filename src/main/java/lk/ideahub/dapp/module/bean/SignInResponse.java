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

	/**
	 * Set by the sign-up OTP request to "ALREADY_SIGNED_UP", together with status "failure", when
	 * the number is already registered.
	 */
	@SerializedName("code")
	private String code;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getCode() {
		return code;
	}

}
