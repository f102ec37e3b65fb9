/*
 * Reads the response object of a server reply into a VerifyOtpResponse, nested customer included,
 * through Gson; returns null on error.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class VerifyOtpParser {
	public VerifyOtpResponse parse(JSONObject json) {
		VerifyOtpResponse objResp = null;
		try {
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<VerifyOtpResponse>() {
			}.getType();
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			// A missing or malformed response key and a Gson type mismatch both end here, so null
			// does not tell the caller which one occurred.
			Logger.log("E", "Unable to parse verify otp object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
