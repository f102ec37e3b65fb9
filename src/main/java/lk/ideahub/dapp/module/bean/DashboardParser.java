/*
 * Pulls the response object out of a dashboard reply and has Gson map it onto a Dashboard,
 * returning null when either step fails.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lk.ideahub.framework.android.common.Logger;
import org.json.JSONObject;

public class DashboardParser {

    public Dashboard parse(final JSONObject in) {
        Dashboard o = null;
        JSONObject j = null;
        final Gson gson = new Gson();

        try {
            // This throws when the key is absent or its value is not an object, and the catch then
            // keeps the result null.
            j = in.getJSONObject(
                    "response");
            Logger.log("I", "resp-:" + j.toString());

            Logger.log("I", "Object is not null");

            Type type = new TypeToken<Dashboard>() {
            }
                    .getType();
            // The nested banner, counts and labels are built in the same Gson pass.
            o = gson.fromJson(j.toString(), type);
        } catch (Exception e) {
            Logger.log("E", "Unable to parse dashboard object " + e.toString());
        }
        return o;
    }
}
