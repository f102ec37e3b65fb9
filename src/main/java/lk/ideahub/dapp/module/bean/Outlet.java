/*
 * Holds an outlet's details as sent by the server: name, description, postal address, phones,
 * logo, coordinates, tax statement, the owning merchant's id and audit data. Gson maps the JSON
 * keys onto the fields, and Parcelable lets Deal carry an outlet inside its own parcel. Latitude
 * and longitude are strings, so callers that place the outlet on a map must parse them. The parcel
 * holds eighteen strings followed by an int, a string, an int, a string and an int, and the
 * constructor reads them back in that order.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Outlet implements Parcelable {

    @SerializedName("outletId")
    private String outletId;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("streetLine1")
    private String streetLine1;

    @SerializedName("streetLine2")
    private String streetLine2;

    @SerializedName("city")
    private String city;

    @SerializedName("stateProvince")
    private String stateProvince;

    @SerializedName("postalCode")
    private String postalCode;

    @SerializedName("country")
    private String country;

    @SerializedName("phone1")
    private String phone1;

    @SerializedName("phone2")
    private String phone2;

    @SerializedName("logo")
    private String logo;

    @SerializedName("uuid")
    private String uuid;

    /**
     * Coordinates are stored as text; a missing key leaves them null, and passing null to
     * Double.parseDouble throws, so parse them with care.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("taxStatement")
    private String taxStatement;

    /**
     * Refers to the owning merchant only by id; the outlet does not embed a Merchant object.
     */
    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("primaryAdminId")
    private String primaryAdminId;

    /**
     * As in Merchant, these audit values are ints and default to 0 when absent from the JSON.
     */
    @SerializedName("createdBy")
    private int createdBy;

    @SerializedName("createdDatetime")
    private String createdDatetime;

    @SerializedName("modifiedBy")
    private int modifiedBy;

    @SerializedName("modifiedDatetime")
    private String modifiedDatetime;

    @SerializedName("version")
    private int version;

    /**
     * Gson's entry point; strings start as null and ints start at 0.
     */
    public Outlet() {

    }

    /**
     * Reads in the same sequence writeToParcel writes; a mismatch in type or position corrupts
     * every field that follows.
     */
    protected Outlet(Parcel in) {
        outletId = in.readString();
        name = in.readString();
        description = in.readString();
        streetLine1 = in.readString();
        streetLine2 = in.readString();
        city = in.readString();
        stateProvince = in.readString();
        postalCode = in.readString();
        country = in.readString();
        phone1 = in.readString();
        phone2 = in.readString();
        logo = in.readString();
        uuid = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        taxStatement = in.readString();
        merchantId = in.readString();
        primaryAdminId = in.readString();
        createdBy = in.readInt();
        createdDatetime = in.readString();
        modifiedBy = in.readInt();
        modifiedDatetime = in.readString();
        version = in.readInt();
    }

    /**
     * Deal's readParcelable looks this up, using the Outlet class loader, when it unpacks an
     * outlet.
     */
    public static final Creator<Outlet> CREATOR = new Creator<Outlet>() {
        @Override
        public Outlet createFromParcel(Parcel in) {
            return new Outlet(in);
        }

        @Override
        public Outlet[] newArray(int size) {
            return new Outlet[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Address getters return the raw parts; joining them into one line, and skipping null parts
     * such as an absent second street line, is left to callers.
     */
    public String getStreetLine1() {
        return streetLine1;
    }

    public String getStreetLine2() {
        return streetLine2;
    }

    public String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Prints all twenty-three fields, covering those with no getter, such as taxStatement and
     * merchantId.
     */
    @Override
    public String toString() {
        return "Outlet{" +
                "outletId='" + outletId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", streetLine1='" + streetLine1 + '\'' +
                ", streetLine2='" + streetLine2 + '\'' +
                ", city='" + city + '\'' +
                ", stateProvince='" + stateProvince + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", country='" + country + '\'' +
                ", phone1='" + phone1 + '\'' +
                ", phone2='" + phone2 + '\'' +
                ", logo='" + logo + '\'' +
                ", uuid='" + uuid + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", taxStatement='" + taxStatement + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", primaryAdminId='" + primaryAdminId + '\'' +
                ", createdBy=" + createdBy +
                ", createdDatetime='" + createdDatetime + '\'' +
                ", modifiedBy=" + modifiedBy +
                ", modifiedDatetime='" + modifiedDatetime + '\'' +
                ", version=" + version +
                '}';
    }

    /**
     * The three ints are written after primaryAdminId, createdDatetime and modifiedDatetime; new
     * fields must go in the same slot in both this method and the constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(outletId);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(streetLine1);
        parcel.writeString(streetLine2);
        parcel.writeString(city);
        parcel.writeString(stateProvince);
        parcel.writeString(postalCode);
        parcel.writeString(country);
        parcel.writeString(phone1);
        parcel.writeString(phone2);
        parcel.writeString(logo);
        parcel.writeString(uuid);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(taxStatement);
        parcel.writeString(merchantId);
        parcel.writeString(primaryAdminId);
        parcel.writeInt(createdBy);
        parcel.writeString(createdDatetime);
        parcel.writeInt(modifiedBy);
        parcel.writeString(modifiedDatetime);
        parcel.writeInt(version);
    }
}
