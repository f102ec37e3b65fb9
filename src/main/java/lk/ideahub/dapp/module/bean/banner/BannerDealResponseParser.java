/*
 * Reads the response object out of a server reply and lets Gson map it onto
 * BannerDealResponseData, returning null when either step fails.
 */
package lk.ideahub.dapp.module.bean.banner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lk.ideahub.framework.android.common.Logger;
import org.json.JSONObject;

public class BannerDealResponseParser {
	
	public BannerDealResponseData parse(final JSONObject in){
		BannerDealResponseData o=null;
		JSONObject j = null;
		final Gson gson = new Gson();

		try {
			// This throws when the key is missing or its value is not an object, and the catch
			// then keeps o null.
			j=in.getJSONObject("response");
			Logger.log("I", "resp-:"+j.toString());

			Logger.log("I", "Object is not null");

			Type type = new TypeToken<BannerDealResponseData>(){}.getType();
			o = gson.fromJson(j.toString(), type);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse dashboard object "+e.toString());
		}
		return o;
	}
}
