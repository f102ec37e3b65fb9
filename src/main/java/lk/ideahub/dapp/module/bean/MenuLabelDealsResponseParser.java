/*
 * Maps the "response" object of a server reply straight onto MenuLabelDealsResponse with Gson, so
 * status, message and deals all come from that one object.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class MenuLabelDealsResponseParser {

	/**
	 * Returns null after logging when "response" is missing, respJson is null or Gson cannot bind
	 * the JSON; Gson ignores keys it does not recognise.
	 */
	public MenuLabelDealsResponse parseResponse(JSONObject respJson) {

		MenuLabelDealsResponse mldr= null;
		try {
			JSONObject response = respJson
					.getJSONObject("response");
			Logger.log("I", "resp-:" + response.toString());
			Logger.log("I", "Object is not null");
				Gson gson = new Gson();
				Type menuLabelType = new TypeToken<MenuLabelDealsResponse>() {
				}.getType();
				mldr = gson
						.fromJson(response.toString(),
								menuLabelType);
				
		} catch (Exception e) {
			Logger.log("E",
					"Unable to parse menu label deals object " + e.toString());
			mldr = null;
		}
		return mldr;
		
		
	}
	
}
