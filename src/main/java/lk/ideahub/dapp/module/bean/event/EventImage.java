/*
 * Carries one image entry of an event, filled by Gson from JSON and passed between Android
 * components as a Parcelable. The Parcel constructor reads the two ints and then the image string,
 * in the same order that writeToParcel writes them.
 */
package lk.ideahub.dapp.module.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventImage implements Parcelable{
    /**
     * Fields are public, so callers can read or change them directly as well as through getImage.
     */
    @SerializedName("eventImageId")
    @Expose
    public int eventImageId;
    @SerializedName("commercialEventId")
    @Expose
    public int commercialEventId;
    @SerializedName("image")
    @Expose
    public String image;

    public EventImage() {
    }

    protected EventImage(Parcel in) {
        eventImageId = in.readInt();
        commercialEventId = in.readInt();
        image = in.readString();
    }

    public static final Creator<EventImage> CREATOR = new Creator<EventImage>() {
        @Override
        public EventImage createFromParcel(Parcel in) {
            return new EventImage(in);
        }

        @Override
        public EventImage[] newArray(int size) {
            return new EventImage[size];
        }
    };

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EventImage{" +
                "eventImageId=" + eventImageId +
                ", commercialEventId=" + commercialEventId +
                ", image='" + image + '\'' +
                '}';
    }

    /**
     * Must stay in step with the Parcel constructor. Event's writeToParcel reaches this through
     * writeTypedList for every entry of eventImageList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventImageId);
        dest.writeInt(commercialEventId);
        dest.writeString(image);
    }
}
