/*
 * Transaction reply holding a status, a message and a transaction status, kept as strings as Gson
 * reads them and exposed only through getters.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherTransactionResponse {
	@SerializedName("status")
	@Expose
	private String	status;
	@SerializedName("message")
	@Expose
	private String	message;
	@SerializedName("transactionStatus")
	@Expose
	private String	transactionStatus;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

}
