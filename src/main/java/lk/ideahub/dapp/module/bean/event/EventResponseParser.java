/*
 * Turns a server JSON reply into EventResponseData by taking its response object and handing that
 * object's text to Gson.
 */
package lk.ideahub.dapp.module.bean.event;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import lk.ideahub.framework.android.common.Logger;

import org.json.JSONObject;

public class EventResponseParser {

    /**
     * Returns null instead of throwing when the response key is missing or is not an object, or
     * when Gson rejects a field type. The error is only logged, so callers must check for null.
     */
    public EventResponseData parse(JSONObject obj) {
        EventResponseData eventResponseData = null;
        try {
            JSONObject resp = obj.getJSONObject("response");
            Logger.log("I", "resp-:" + resp.toString());
            Logger.log("I", "Object is not null");
            Gson gson = new Gson();
            Type type = new com.google.gson.reflect.TypeToken<EventResponseData>() {
            }.getType();
            eventResponseData = gson.fromJson(resp.toString(), type);
        } catch (Exception e) {
            Logger.log("E", "Unable to parse event list object " + e.toString());
        }
        return eventResponseData;
    }
}
