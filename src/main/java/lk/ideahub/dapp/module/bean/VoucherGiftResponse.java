/*
 * Status and message from a voucher gift reply, readable through the getters or directly, since
 * both fields are public.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherGiftResponse {
	@SerializedName("status")
	@Expose
	public String status;
	
	@SerializedName("message")
	@Expose
	public String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
	
}
