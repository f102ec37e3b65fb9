/*
 * Holds one exhibitor's details as eight strings that Gson fills from JSON and that move between
 * Android components inside a Parcel. writeToParcel writes each field, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same sequence. There are getters but no setters,
 * so an instance gets its values only from Gson or from a Parcel.
 */
package lk.ideahub.dapp.module.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An exhibitor entry of an event ("exhibitorList"). The parcel order is name, description, stall,
 * email, phone, location, logoUrl, then logoName, on both sides, so change both together.
 */
public class Exhibitor implements Parcelable{
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("stall")
    @Expose
    private String stall;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("logoUrl")
    @Expose
    private String logoUrl;
    @SerializedName("logoName")
    @Expose
    private String logoName;

    /**
     * Leaves every field null; Gson sets the fields after building the object.
     */
    public Exhibitor() {
    }

    /**
     * Each readString takes the next string in the parcel, so swapping two reads shifts values
     * between fields: with email and phone swapped, the phone number would come back as the email.
     */
    protected Exhibitor(Parcel in) {
        name = in.readString();
        description = in.readString();
        stall = in.readString();
        email = in.readString();
        phone = in.readString();
        location = in.readString();
        logoUrl = in.readString();
        logoName = in.readString();
    }

    /**
     * Android finds this field by its name when it rebuilds an Exhibitor or an Exhibitor array
     * from a Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<Exhibitor> CREATOR = new Creator<Exhibitor>() {
        @Override
        public Exhibitor createFromParcel(Parcel in) {
            return new Exhibitor(in);
        }

        @Override
        public Exhibitor[] newArray(int size) {
            return new Exhibitor[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStall() {
        return stall;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocation() {
        return location;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLogoName() {
        return logoName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a field missing from the JSON travels as null and is read
        // back as null.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(stall);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(location);
        dest.writeString(logoUrl);
        dest.writeString(logoName);
    }
}
