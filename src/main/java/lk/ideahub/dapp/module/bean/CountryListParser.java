/*
 * Extracts the response object from a server reply and has Gson map it onto a CountryList, whose
 * array becomes a list of Country beans.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lk.ideahub.framework.android.common.Logger;
import org.json.JSONObject;

public class CountryListParser {

    public CountryList parse(final JSONObject in) {
        CountryList o = null;
        JSONObject j = null;
        final Gson gson = new Gson();

        try {
            // A missing or non-object response value throws here, and the catch turns that into a
            // null result.
            j = in.getJSONObject(
                    "response");
            Logger.log("I", "resp-:" + j.toString());

            Logger.log("I", "Object is not null");

            Type type = new TypeToken<CountryList>() {
            }
                    .getType();
            o = gson.fromJson(j.toString(), type);
        } catch (Exception e) {
            Logger.log("E", "Unable to parse country list object " + e.toString());
        }
        // Returns null on any failure, including a null input, so callers must check it.
        return o;
    }
}
