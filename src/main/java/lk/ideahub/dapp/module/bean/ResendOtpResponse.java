/*
 * Read-only status and message from a resend-OTP reply; either is null when its key is absent.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class ResendOtpResponse {
	
	@SerializedName("status")
	private String status;
	
	@SerializedName("message")
	private String message;

	public String getStatus() {
		return status;
	}
	
	public String getMessage() {
		return message;
	}

}
