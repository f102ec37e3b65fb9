/*
 * Payment-method reply holding a status, a message and the list of PaymentMethods, filled by Gson
 * through the private fields.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lk.ideahub.dapp.module.bean.PaymentMethods;

public class VoucherPaymentMethodsResponse {
	@SerializedName("status")
	@Expose
	private String	status;
	@SerializedName("message")
	@Expose
	private String	message;
	/**
	 * Has no initializer, so it is null, not empty, when the reply leaves out the key.
	 */
	@SerializedName("paymentMethodList")
	@Expose
	private ArrayList<PaymentMethods>	paymentMethodList;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<PaymentMethods> getPaymentMethodList() {
		return paymentMethodList;
	}


}
