/*
 * Describes one event by reference id and action code. Callers set both through the setters, and
 * toJsonObject turns them into an org.json object.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import lk.ideahub.framework.android.common.Logger;

public class Event2 {

	@SerializedName("referenceId")
	private String referenceId;
	@SerializedName("eventTypeActionCode")
	private String eventTypeActionCode;

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public void setEventTypeActionCode(String eventTypeActionCode) {
		this.eventTypeActionCode = eventTypeActionCode;
	}

	  /**
	   * A new object is built on each call. Because put with a null value removes the key, any
	   * field left unset is left out rather than written as null.
	   */
	  public JSONObject toJsonObject() {
	        JSONObject data = new JSONObject();
	        try {
	            data.put("referenceId", referenceId);
	            data.put("eventTypeActionCode", eventTypeActionCode);
	        } catch (JSONException e) {
	        	// Even on an exception the object is returned, holding whatever was added before
	        	// the failure.
	        	Logger.log("I","DefaultListItem.toString JSONException: " + e.getMessage());
	        }
	        return data;
	    }
}
