/*
 * Binds the response object of a server reply to a DealList with Gson, and returns null on any
 * error.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class MenuLabelDealsParser {
	public DealList parse(JSONObject json) {
		DealList objResp = null;
		try {
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<DealList>() {
			}.getType();
			// Gson parses the re-serialized text because it cannot read an org.json object
			// directly; absent keys leave fields at their defaults.
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse menu label deals object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
