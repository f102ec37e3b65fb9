/*
 * Describes where an event takes place: name, street, city, parking text and coordinates. Gson
 * decodes it from an event's eventLocation JSON object, and it is written into the Parcel as part
 * of its Event. The Parcel constructor and writeToParcel move the eight fields in the same order,
 * with the two floats last.
 */
package lk.ideahub.dapp.module.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventLocation implements Parcelable{
    @SerializedName("eventLocationId")
    @Expose
    public int eventLocationId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("streetLine1")
    @Expose
    public String streetLine1;
    @SerializedName("city")
    @Expose
    public String city;
    /**
     * Parking availability is text, not a boolean, so callers compare the string themselves. Gson
     * stores a JSON true here as the string "true".
     */
    @SerializedName("isParkingAvailable")
    @Expose
    public String isParkingAvailable;
    @SerializedName("parkingDescription")
    @Expose
    public String parkingDescription;
    /**
     * Coordinates are floats, so a JSON double is narrowed to about seven significant digits. Near
     * 79 the float step is 2^-17, so 79.123456 is held to within about 0.000004 degrees.
     */
    @SerializedName("latitude")
    @Expose
    public float latitude;
    @SerializedName("longitude")
    @Expose
    public float longitude;

    public EventLocation() {
    }

    /**
     * Follows the same field order as writeToParcel, and readFloat matches writeFloat for the
     * coordinates.
     */
    protected EventLocation(Parcel in) {
        eventLocationId = in.readInt();
        name = in.readString();
        streetLine1 = in.readString();
        city = in.readString();
        isParkingAvailable = in.readString();
        parkingDescription = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
    }

    public static final Creator<EventLocation> CREATOR = new Creator<EventLocation>() {
        @Override
        public EventLocation createFromParcel(Parcel in) {
            return new EventLocation(in);
        }

        @Override
        public EventLocation[] newArray(int size) {
            return new EventLocation[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getStreetLine1() {
        return streetLine1;
    }

    public String getCity() {
        return city;
    }

    public String getIsParkingAvailable() {
        return isParkingAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getParkingDescription() {
        return parkingDescription;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "EventLocation{" +
                "eventLocationId=" + eventLocationId +
                ", name='" + name + '\'' +
                ", streetLine1='" + streetLine1 + '\'' +
                ", city='" + city + '\'' +
                ", isParkingAvailable='" + isParkingAvailable + '\'' +
                ", parkingDescription='" + parkingDescription + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    /**
     * Reached from Event's writeToParcel through writeParcelable. That call writes this class's
     * name before these fields, so that readParcelable can find CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventLocationId);
        dest.writeString(name);
        dest.writeString(streetLine1);
        dest.writeString(city);
        dest.writeString(isParkingAvailable);
        dest.writeString(parkingDescription);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }
}
