/*
 * Maps the response object of a voucher release reply onto VoucherReleaseResponse with Gson.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import lk.ideahub.framework.android.common.Logger;

import org.json.JSONObject;

public class VoucherReleaseParser {
	/**
	 * Turns the inner JSONObject back into text because Gson reads strings and its own trees, not
	 * org.json objects. Any exception is logged and gives a null return.
	 */
	public VoucherReleaseResponse parse(JSONObject obj) {
		VoucherReleaseResponse offerResponse = null;
		try {
			JSONObject resp = obj.getJSONObject("response");
			Logger.log("I", "resp-:" + resp.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type type = new com.google.gson.reflect.TypeToken<VoucherReleaseResponse>() {
			}.getType();
			offerResponse = gson.fromJson(resp.toString(), type);
		} catch (Exception e) {
			Logger.log("E",
					"Unable to parse voucher release object " + e.toString());
		}
		return offerResponse;
	}
}
