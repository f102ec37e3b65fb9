/*
 * Holds a merchant record received from the server: names, description, postal address, two phone
 * numbers, logo, identifiers and audit data. Gson fills each field from the matching JSON key, and
 * the class is Parcelable so Deal can carry it as a nested object. Only the name and the two phone
 * numbers have getters; every other field is reached only through toString or the parcel. The
 * parcel holds sixteen strings, then an int, a string, an int, a string, an int and a last string,
 * and the constructor must read them in exactly that sequence.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Merchant implements Parcelable {

    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("name")
    private String name;

    @SerializedName("registeredName")
    private String registeredName;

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

    @SerializedName("enterpriseId")
    private String enterpriseId;

    @SerializedName("primaryAdminId")
    private String primaryAdminId;

    /**
     * createdBy, modifiedBy and version are ints, unlike the string identifiers; Gson leaves them
     * at 0 when the keys are missing and rejects non-numeric JSON values for them.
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

    @SerializedName("identifier")
    private String identifier;

    /**
     * Used by Gson; all strings start as null and the ints start at 0.
     */
    public Merchant() {

    }

    /**
     * The mixed read types make order critical: reading a string where an int was written shifts
     * every later field, so this list must stay aligned with writeToParcel.
     */
    protected Merchant(Parcel in) {
        merchantId = in.readString();
        name = in.readString();
        registeredName = in.readString();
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
        enterpriseId = in.readString();
        primaryAdminId = in.readString();
        createdBy = in.readInt();
        createdDatetime = in.readString();
        modifiedBy = in.readInt();
        modifiedDatetime = in.readString();
        version = in.readInt();
        identifier = in.readString();
    }

    /**
     * Deal's readParcelable finds this creator through the Merchant class loader it passes in.
     */
    public static final Creator<Merchant> CREATOR = new Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel in) {
            return new Merchant(in);
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Returns null when the JSON lacked the key; the same holds for the second phone number.
     */
    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists all twenty-two fields, including those with no getter, so it is the only readable view
     * of the address and audit data outside the parcel.
     */
    @Override
    public String toString() {
        return "Merchant{" +
                "merchantId='" + merchantId + '\'' +
                ", name='" + name + '\'' +
                ", registeredName='" + registeredName + '\'' +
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
                ", enterpriseId='" + enterpriseId + '\'' +
                ", primaryAdminId='" + primaryAdminId + '\'' +
                ", createdBy=" + createdBy +
                ", createdDatetime='" + createdDatetime + '\'' +
                ", modifiedBy=" + modifiedBy +
                ", modifiedDatetime='" + modifiedDatetime + '\'' +
                ", version=" + version +
                ", identifier='" + identifier + '\'' +
                '}';
    }

    /**
     * The ints sit at fixed places between strings, after primaryAdminId, createdDatetime and
     * modifiedDatetime, so any new field must go at the same spot in the constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(merchantId);
        parcel.writeString(name);
        parcel.writeString(registeredName);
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
        parcel.writeString(enterpriseId);
        parcel.writeString(primaryAdminId);
        parcel.writeInt(createdBy);
        parcel.writeString(createdDatetime);
        parcel.writeInt(modifiedBy);
        parcel.writeString(modifiedDatetime);
        parcel.writeInt(version);
        parcel.writeString(identifier);
    }
}
