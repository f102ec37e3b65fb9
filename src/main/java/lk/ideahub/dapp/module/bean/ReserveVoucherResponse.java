/*
 * Reply to a reserve request: status, code and message strings, a reserveId, and nested purchase
 * details bound from purchaseDetails into VoucherCommissionDetails.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

import lk.ideahub.dapp.module.bean.payment.VoucherCommissionDetails;

public class ReserveVoucherResponse {

	@SerializedName("status")
	private String status;

	@SerializedName("code")
	private String code;

	@SerializedName("message")
	private String message;

	/**
	 * VoucherPurchaseRequest carries a field of the same name and key.
	 */
	@SerializedName("reserveId")
	private String reserveId;

	@SerializedName("purchaseDetails")
	private VoucherCommissionDetails purchaseDetails;

	public String getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getReserveId() {
		return reserveId;
	}

	public VoucherCommissionDetails getPurchaseDetails() {
		return purchaseDetails;
	}

}
