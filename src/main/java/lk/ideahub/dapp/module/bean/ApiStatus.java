/*
 * Read-only holder that Gson fills from the "status" and "message" keys; a missing key leaves its
 * field null.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class ApiStatus {

	@SerializedName(value = "status")
	private String status;

	@SerializedName(value = "message")
	private String message;
	
	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

}
