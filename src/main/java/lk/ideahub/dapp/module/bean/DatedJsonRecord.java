/*
 * Pairs a JSON payload, kept as a raw string rather than parsed objects, with a Date. Gson binds
 * them to the keys jsonObject and date.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DatedJsonRecord {

    @SerializedName("jsonObject")
    private String jsonObject;
    @SerializedName("date")
    private Date date;

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
