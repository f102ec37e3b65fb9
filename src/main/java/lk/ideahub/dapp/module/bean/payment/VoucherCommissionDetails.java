/*
 * Holds commission figures for a voucher payment as read from JSON: the customer payment, the
 * concierge value, and a rate and a value for each of two payment routes.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.annotations.SerializedName;

public class VoucherCommissionDetails {
	/**
	 * All figures are strings and none is parsed here, so callers must convert them before doing
	 * arithmetic. There are no setters, so only reflective decoding such as Gson fills these
	 * fields.
	 */
	@SerializedName("voucherCustomerPayment")
	private String	voucherCustomerPayment;
	@SerializedName("voucherConciergeValue")
	private String	voucherConciergeValue;
	@SerializedName("addToBillCommissionRate")
	private String	addToBillCommissionRate;
	@SerializedName("addToBillCommissionValue")
	private String	addToBillCommissionValue;
	@SerializedName("ezCashCommissionRate")
	private String	ezCashCommissionRate;
	@SerializedName("ezCashCommissionValue")
	private String	ezCashCommissionValue;

	public String getVoucherCustomerPayment() {
		return voucherCustomerPayment;
	}

	public String getVoucherConciergeValue() {
		return voucherConciergeValue;
	}

	public String getAddToBillCommissionRate() {
		return addToBillCommissionRate;
	}

	public String getAddToBillCommissionValue() {
		return addToBillCommissionValue;
	}

	public String getEzCashCommissionRate() {
		return ezCashCommissionRate;
	}

	public String getEzCashCommissionValue() {
		return ezCashCommissionValue;
	}

}
