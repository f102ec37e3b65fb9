/*
 * Reply to a voucher purchase: status, code and message strings plus a voucherId, each null when
 * its key is absent.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class VoucherPurchaseResponse {

	@SerializedName("status")
	private String status;

	@SerializedName("code")
	private String code;

	@SerializedName("message")
	private String message;

	@SerializedName("voucherId")
	private String voucherId;

	public String getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getVoucherId() {
		return voucherId;
	}

}
