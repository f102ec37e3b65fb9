/*
 * Carries the URL and JSON body that ServiceCaller hands to each Volley POST; both stay null until
 * their setters are called.
 */
package lk.ideahub.framework.android.request;

import org.json.JSONObject;

public class ServiceRequest {

    private JSONObject body;
    private String url;

    public JSONObject getBody() {
        return body;
    }
    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }
    public void setBody(JSONObject body) {
        this.body = body;
    }



}
