/*
 * Holds an app's identifier and type as plain strings. Gson binds them to the JSON keys appId and
 * appType, and callers can fill them through the setters.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class AppInfo {

    @SerializedName("appId")
    private String appId;

    @SerializedName("appType")
    private String appType;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
