package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

/**
 * Maps "response" onto SignInResponse. Null comes back for a null argument, a missing "response"
 * object or a type mismatch.
 */
public class OtpSendParser {
	public SignInResponse parse(JSONObject json) {
		SignInResponse objResp = null;
		try {
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<SignInResponse>() {
			}.getType();
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse otp send object " + e.toString());
			objResp = null;
		}
		return objResp;

	}
}
