/*
 * Decodes the payment-method reply: it pulls the response object out of the server JSON and maps
 * its text onto VoucherPaymentMethodsResponse with Gson.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import lk.ideahub.framework.android.common.Logger;

import org.json.JSONObject;

public class VoucherPaymentMethodsParser {
	/**
	 * Any failure, from a missing response key to a field Gson cannot convert, is caught and
	 * logged. The method then returns null, which is the only sign of a parse error.
	 */
	public VoucherPaymentMethodsResponse parse(JSONObject obj) {
		VoucherPaymentMethodsResponse voucherPaymentMethodsResponse = null;
		try {
			JSONObject resp = obj.getJSONObject("response");
			Logger.log("I", "resp-:" + resp.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type type = new com.google.gson.reflect.TypeToken<VoucherPaymentMethodsResponse>() {
			}.getType();
			voucherPaymentMethodsResponse = gson.fromJson(resp.toString(), type);
		} catch (Exception e) {
			Logger.log("E",
					"Unable to parse voucher release object " + e.toString());
		}
		return voucherPaymentMethodsResponse;
	}
}
