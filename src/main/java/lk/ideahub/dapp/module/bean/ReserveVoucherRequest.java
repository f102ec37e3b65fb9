/*
 * Request body naming the voucher pack to reserve and the payment option; both are strings passed
 * through unchanged.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class ReserveVoucherRequest {
	@SerializedName(value = "voucherPackId")
	private String voucherPackId;

	/**
	 * Sent as given; the set of accepted options is not checked here.
	 */
	@SerializedName(value = "paymentOption")
	private String paymentOption;

	public String getVoucherPackId() {
		return voucherPackId;
	}

	public void setVoucherPackId(String voucherPackId) {
		this.voucherPackId = voucherPackId;
	}

	public String getPaymentOption() {
		return paymentOption;
	}

	public void setPaymentOption(String paymentOption) {
		this.paymentOption = paymentOption;
	}
}
