/*
 * Holds one event decoded from JSON by Gson and lets Android pass it between components as a
 * Parcelable. Gson fills the fields by the keys in @SerializedName, including the nested
 * EventLocation, EventImage, Exhibitor and Deal values. The Parcel constructor and writeToParcel
 * then copy the same fields in one fixed order, and CREATOR is how Android rebuilds an instance.
 * There are only getters, though the list getters hand back the live lists.
 */
package lk.ideahub.dapp.module.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lk.ideahub.dapp.module.bean.Deal;

public class Event implements Parcelable{
    @SerializedName("commercialEventId")
    @Expose
    private int commercialEventId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("ticketDetails")
    @Expose
    private String ticketDetails;
    @SerializedName("eventUrl")
    @Expose
    private String eventUrl;
    @SerializedName("floorPlanImage")
    @Expose
    private String floorPlanImage;
    @SerializedName("eventLocationId")
    @Expose
    private int eventLocationId;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("validTo")
    @Expose
    private String validTo;
    @SerializedName("validFrom")
    @Expose
    private String validFrom;
    @SerializedName("isActive")
    @Expose
    private String isActive;
    /**
     * Distance is an int, so a fractional JSON number such as 1.5 makes Gson throw, and the parser
     * then returns null for the whole response.
     */
    @SerializedName("distance")
    @Expose
    private int distance;
    @SerializedName("likeCount")
    @Expose
    private int likeCount;
    @SerializedName("commentCount")
    @Expose
    private int commentCount;
    @SerializedName("eventLocation")
    @Expose
    private EventLocation eventLocation;
    @SerializedName("merchantId")
    @Expose
    private int merchantId;
    @SerializedName("merchantName")
    @Expose
    private String merchantName;
    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    /**
     * The lists start empty because Gson builds the object through the no-argument constructor and
     * keeps these initializers, so a missing key still gives an empty list. An explicit JSON null
     * overwrites them with null.
     */
    @SerializedName("eventImageList")
    @Expose
    private List<EventImage> eventImageList = new ArrayList<EventImage>();
    @SerializedName("exhibitorList")
    @Expose
    private List<Exhibitor> exhibitorList = new ArrayList<Exhibitor>();
    @SerializedName("deals")
    @Expose
    private List<Deal> deals = new ArrayList<Deal>();

    public Event() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so changing one side without the other shifts every later read.
     */
    protected Event(Parcel in) {
        commercialEventId = in.readInt();
        name = in.readString();
        description = in.readString();
        ticketDetails = in.readString();
        eventUrl = in.readString();
        floorPlanImage = in.readString();
        eventLocationId = in.readInt();
        uuid = in.readString();
        validTo = in.readString();
        validFrom = in.readString();
        isActive = in.readString();
        distance = in.readInt();
        likeCount = in.readInt();
        commentCount = in.readInt();
        // readParcelable needs a class loader that can find EventLocation. A location written as
        // null comes back null.
        eventLocation = in.readParcelable(EventLocation.class.getClassLoader());
        merchantId = in.readInt();
        merchantName = in.readString();
        phoneNumber = in.readString();
        // A list that was null when written comes back null, not empty.
        eventImageList = in.createTypedArrayList(EventImage.CREATOR);
        exhibitorList = in.createTypedArrayList(Exhibitor.CREATOR);
        deals = in.createTypedArrayList(Deal.CREATOR);
    }

    /**
     * Android calls createFromParcel to rebuild an Event and newArray to size arrays for typed
     * array reads.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public int getCommercialEventId() {
        return commercialEventId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTicketDetails() {
        return ticketDetails;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getFloorPlanImage() {
        return floorPlanImage;
    }

    public String getUuid() {
        return uuid;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public int getDistance() {
        return distance;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public EventLocation getEventLocation() {
        return eventLocation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<EventImage> getEventImageList() {
        return eventImageList;
    }

    public List<Exhibitor> getExhibitorList() {
        return exhibitorList;
    }

    public List<Deal> getDeals() {
        return deals;
    }

    @Override
    public String toString() {
        return "Event{" +
                "commercialEventId=" + commercialEventId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", ticketDetails='" + ticketDetails + '\'' +
                ", eventUrl='" + eventUrl + '\'' +
                ", floorPlanImage='" + floorPlanImage + '\'' +
                ", eventLocationId=" + eventLocationId +
                ", uuid='" + uuid + '\'' +
                ", validTo='" + validTo + '\'' +
                ", validFrom='" + validFrom + '\'' +
                ", isActive='" + isActive + '\'' +
                ", distance=" + distance +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", eventLocation=" + eventLocation +
                ", merchantId=" + merchantId +
                ", merchantName='" + merchantName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", eventImageList=" + eventImageList +
                ", exhibitorList=" + exhibitorList +
                ", deals=" + deals +
                '}';
    }

    /**
     * writeTypedList runs each element's own writeToParcel, so the nested types must also keep
     * their own read and write orders in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commercialEventId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(ticketDetails);
        dest.writeString(eventUrl);
        dest.writeString(floorPlanImage);
        dest.writeInt(eventLocationId);
        dest.writeString(uuid);
        dest.writeString(validTo);
        dest.writeString(validFrom);
        dest.writeString(isActive);
        dest.writeInt(distance);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeParcelable(eventLocation, flags);
        dest.writeInt(merchantId);
        dest.writeString(merchantName);
        dest.writeString(phoneNumber);
        dest.writeTypedList(eventImageList);
        dest.writeTypedList(exhibitorList);
        dest.writeTypedList(deals);
    }
}
