/*
 * Request body for completing a voucher purchase: the pack id, the app id, a reserveId (the key
 * ReserveVoucherResponse also returns), the buyer's number, a payment option and a transaction
 * code.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class VoucherPurchaseRequest {

	@SerializedName(value = "voucherPackId")
	private String voucherPackId;

	@SerializedName(value = "appId")
	private String appId;

	@SerializedName(value = "reserveId")
	private String reserveId;

	/**
	 * Sent under the key buyerMSISDN rather than the field name; Gson uses the annotation value,
	 * so renaming the Java field or its accessors does not change the wire key.
	 */
	@SerializedName(value = "buyerMSISDN")
	private String buyerMobileNumber;

	@SerializedName(value = "paymentOption")
	private String paymentOption;

	/**
	 * Stored and sent as given; nothing here checks it against the payment option.
	 */
	@SerializedName(value = "transactionCode")
	private String transactionCode;

	public String getVoucherPackId() {
		return voucherPackId;
	}

	public void setVoucherPackId(String voucherPackId) {
		this.voucherPackId = voucherPackId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getReserveId() {
		return reserveId;
	}

	public void setReserveId(String reserveId) {
		this.reserveId = reserveId;
	}

	public String getBuyerMobileNumber() {
		return buyerMobileNumber;
	}

	public void setBuyerMobileNumber(String buyerMobileNumber) {
		this.buyerMobileNumber = buyerMobileNumber;
	}

	public String getPaymentOption() {
		return paymentOption;
	}

	public void setPaymentOption(String paymentOption) {
		this.paymentOption = paymentOption;
	}

	public String getTransactionCode() {
		return transactionCode;
	}

	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}

}
