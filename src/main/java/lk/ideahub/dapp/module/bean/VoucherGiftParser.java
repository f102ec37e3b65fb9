/*
 * Turns the response object of a voucher gift reply into a VoucherGiftResponse with Gson; failures
 * are logged and give null.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class VoucherGiftParser {
	public VoucherGiftResponse parse(JSONObject json) {
		VoucherGiftResponse objResp = null;
		try {
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<VoucherGiftResponse>() {
			}.getType();
			// Gson reads the re-serialized text; status or message stays null when its key is
			// missing from response.
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse voucher gift response object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
