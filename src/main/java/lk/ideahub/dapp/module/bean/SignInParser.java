/*
 * Binds the response object of a sign-in reply to a SignInResponse with Gson and yields null when
 * that fails.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class SignInParser {
	public SignInResponse parse(JSONObject json) {
		SignInResponse objResp = null;
		try {
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			// The TypeToken captures the target type; for this non-generic class it resolves to
			// SignInResponse itself.
			Type listType = new TypeToken<SignInResponse>() {
			}.getType();
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse sign in object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
