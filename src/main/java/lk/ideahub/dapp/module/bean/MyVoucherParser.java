/*
 * Reads the response object of a server reply into a MyVoucherResponse with Gson; errors are
 * logged and give null.
 */
package lk.ideahub.dapp.module.bean;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lk.ideahub.framework.android.common.Logger;

public class MyVoucherParser {
	public MyVoucherResponse parse(JSONObject json) {
		MyVoucherResponse objResp = null;
		try {
			JSONObject jsonObject = json.getJSONObject("response");
			Logger.log("I", "resp-:" + jsonObject.toString());
			Logger.log("I", "Object is not null");
			Gson gson = new Gson();
			Type listType = new TypeToken<MyVoucherResponse>() {
			}.getType();
			// Keys Gson does not know are ignored; a reply with no vouchers key keeps the empty
			// list that MyVoucherResponse starts with.
			objResp = gson.fromJson(jsonObject.toString(), listType);
		} catch (Exception e) {
			Logger.log("E", "Unable to parse my voucher object " + e.toString());
			objResp = null;
		}
		return objResp;
	}
}
