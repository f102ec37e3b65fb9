/*
 * Maps the response object of a server reply onto a ResendOtpResponse with Gson, returning null
 * rather than throwing on failure.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class ResendOtpParser {
	public ResendOtpResponse parse(JSONObject json) {
		// Stays null unless every step of the try succeeds, so callers must check for null before
		// reading status or message.
		ResendOtpResponse objResp = null;
		try {
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<ResendOtpResponse>() {
			}.getType();
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse resend otp object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
