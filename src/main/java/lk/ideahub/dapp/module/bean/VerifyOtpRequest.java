/*
 * Request body pairing a customer id with the OTP entered for it; the OTP stays a string, so
 * leading zeros are kept.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class VerifyOtpRequest {
	@SerializedName("customerId")
	private String customerId;
	
	@SerializedName("otp")
	private String otp;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}
	
}
