/*
 * Request carrying one transaction code, under the same JSON key that VoucherReleaseResponse
 * returns, set through the setter or the public field.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherTransactionRequest {
	@SerializedName("transactionCode")
	@Expose
	public String	transactionCode;

	public String getTransactionCode() {
		return transactionCode;
	}

	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}

}
