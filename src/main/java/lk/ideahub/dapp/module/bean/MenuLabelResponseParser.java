/*
 * Deserializes the "response" object of a server reply into a MenuLabelResponse with Gson.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class MenuLabelResponseParser {

	/**
	 * Any exception, whether from a missing "response" key, a null argument or a type mismatch in
	 * Gson, is logged and becomes a null return, so callers must check for null.
	 */
	public MenuLabelResponse parseResponse(JSONObject respJson) {

		MenuLabelResponse mlr= null;
		try {
			JSONObject response = respJson
					.getJSONObject("response");
			Logger.log("I", "resp-:" + response.toString());
			Logger.log("I", "Object is not null");
				Gson gson = new Gson();
				Type menuLabelType = new TypeToken<MenuLabelResponse>() {
				}.getType();
			 mlr = gson
						.fromJson(response.toString(),
								menuLabelType);
				
		} catch (Exception e) {
			Logger.log("E",
					"Unable to parse menu label object " + e.toString());
			mlr = null;
		}
		return mlr;
		
		
	}
	
}
