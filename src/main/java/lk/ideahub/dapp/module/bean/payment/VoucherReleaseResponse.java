/*
 * Release reply holding a status, a message and a transaction code. Gson fills it through the
 * private fields, since there are no setters.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherReleaseResponse {
	@SerializedName("status")
	@Expose
	private String	status;
	@SerializedName("message")
	@Expose
	private String	message;
	/**
	 * This key matches the transactionCode of VoucherTransactionRequest.
	 */
	@SerializedName("transactionCode")
	@Expose
	private String	transactionCode;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getTransactionCode() {
		return transactionCode;
	}

}
