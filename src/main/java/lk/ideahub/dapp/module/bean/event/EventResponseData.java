/*
 * Wraps the event list reply: a status text, a message, the events and a count.
 * EventResponseParser builds it from the inner response object. It is Parcelable, so the whole
 * list can move between Android components at once, with each Event using its own read and write
 * code.
 */
package lk.ideahub.dapp.module.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventResponseData implements Parcelable{
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Starts empty, so a reply without an events key gives an empty list. An explicit JSON null
     * still leaves it null.
     */
    @SerializedName("events")
    @Expose
    private List<Event> events = new ArrayList<Event>();

    /**
     * The count arrives as text, and nothing here compares it with the size of events.
     */
    @SerializedName("eventCount")
    @Expose
    private String eventCount;

    public EventResponseData() {
    }

    /**
     * Reads status, message, events and eventCount in the order writeToParcel writes them.
     */
    protected EventResponseData(Parcel in) {
        status = in.readString();
        message = in.readString();
        events = in.createTypedArrayList(Event.CREATOR);
        eventCount = in.readString();
    }

    public static final Creator<EventResponseData> CREATOR = new Creator<EventResponseData>() {
        @Override
        public EventResponseData createFromParcel(Parcel in) {
            return new EventResponseData(in);
        }

        @Override
        public EventResponseData[] newArray(int size) {
            return new EventResponseData[size];
        }
    };

    public List<Event> getEvents() {
        return events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EventResponseData{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", events=" + events +
                ", eventCount='" + eventCount + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeTypedList(events);
        dest.writeString(eventCount);
    }
}
