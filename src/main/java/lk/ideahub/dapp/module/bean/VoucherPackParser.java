/*
 * Binds the response object of a server reply to a VoucherPackResponse with Gson, returning null
 * on any parsing error.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class VoucherPackParser {
	public VoucherPackResponse parse(JSONObject json) {
		VoucherPackResponse objResp = null;
		try {
			// A null json, or response missing or not an object, throws here; the catch below
			// turns that into null.
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<VoucherPackResponse>() {
			}.getType();
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse voucher pack object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
