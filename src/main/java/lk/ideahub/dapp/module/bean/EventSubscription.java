/*
 * Groups a customer id with a list of Event2 entries, bound by Gson to customerId and eventList.
 * The setters let callers assemble the object before it is sent.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventSubscription {

    @SerializedName("eventList")
    private ArrayList<Event2> eventList;
    @SerializedName("customerId")
    private String customerId;

    public ArrayList<Event2> getEventList() {
        return eventList;
    }

    public void setEventList(ArrayList<Event2> eventList) {
        this.eventList = eventList;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
