/*
 * Turns a server reply into a CommentAddResponse by binding its response object with Gson; any
 * failure yields null, not an exception.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class CommentAddParser {
	public CommentAddResponse parse(JSONObject json) {
		CommentAddResponse objResp = null;
		try {
			// A null json, or a missing or non-object response key, throws here and ends in the
			// catch.
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<CommentAddResponse>() {
			}.getType();
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse comment add object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
