/*
 * Converts the response object of a server reply into a ReserveVoucherResponse, nested purchase
 * details included, using Gson; any failure gives null.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class ReserveVoucherParser {
	public ReserveVoucherResponse parse(JSONObject json) {
		ReserveVoucherResponse objResp = null;
		try {
			// Throws for a null json or when response is absent or not an object, which the catch
			// turns into null.
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<ReserveVoucherResponse>() {
			}.getType();
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse reserve voucher object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
