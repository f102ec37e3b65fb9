/*
 * Converts the response object of a purchase reply into a VoucherPurchaseResponse through Gson,
 * and returns null instead of throwing on failure.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class VoucherPurchaseParser {
	public VoucherPurchaseResponse parse(JSONObject json) {
		VoucherPurchaseResponse objResp = null;
		try {
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<VoucherPurchaseResponse>() {
			}.getType();
			// Gson reads the re-serialized text because it cannot take an org.json object; keys it
			// does not map are skipped.
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse voucher purchase object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
