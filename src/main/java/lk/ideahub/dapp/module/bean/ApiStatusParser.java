/*
 * Turns the "response" object nested in a server reply into an ApiStatus by handing that object's
 * JSON text to Gson.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class ApiStatusParser {
	
	/**
	 * Returns null after logging when the "response" key is missing, respJson is null or Gson
	 * cannot bind the text, because every such exception lands in the single catch.
	 */
	public ApiStatus parseStatus(JSONObject respJson) {
		ApiStatus apiStatus= null;
		try {
			JSONObject response = respJson
					.getJSONObject("response");
			Logger.log("I", "resp-:" + response.toString());
			Logger.log("I", "Object is not null");
				Gson gson = new Gson();
				// The TypeToken gives Gson the target type; for a non-generic class like ApiStatus
				// it has the same effect as passing ApiStatus.class.
				Type apiStatusType = new TypeToken<ApiStatus>() {
				}.getType();
				apiStatus = gson
						.fromJson(response.toString(),
								apiStatusType);
				
		} catch (Exception e) {
			Logger.log("E",
					"Unable to parse like object " + e.toString());
			apiStatus = null;
		}
		return apiStatus;
	}

}
