/*
 * Turns a server reply into a DealCommentsResponse. It takes the reply's nested response object
 * and hands that object's JSON text to Gson.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lk.ideahub.framework.android.common.Logger;
import org.json.JSONObject;

public class CommentParser {

    public DealCommentsResponse parse(final JSONObject in) {
        DealCommentsResponse o = null;
        JSONObject j = null;
        final Gson gson = new Gson();

        try {
            // This throws if the reply has no response key or its value is not an object, and the
            // catch then leaves the result null.
            j = in.getJSONObject(
                    "response");
            Logger.log("I", "resp-:" + j.toString());

            Logger.log("I", "Object is not null");

            Type type = new TypeToken<DealCommentsResponse>() {
            }
                    .getType();
            // Converting to a string bridges org.json and Gson, because Gson reads JSON text, not
            // a JSONObject.
            o = gson.fromJson(j.toString(), type);
        } catch (Exception e) {
            Logger.log("E", "Unable to parse comment object " + e.toString());
        }
        // Null stands for any failure, including a null input, so callers must check it before
        // use.
        return o;
    }
}
