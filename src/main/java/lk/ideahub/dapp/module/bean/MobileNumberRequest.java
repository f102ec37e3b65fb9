/*
 * Request body carrying one mobile number string under the key mobileNumber, with no format check.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class MobileNumberRequest {
	
	@SerializedName("mobileNumber")
	private String mobileNumber;

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	
}
