/*
 * Models a single deal as sent by the server, with Gson mapping each JSON key to a field, and
 * makes it a Parcelable so it can travel in Intents or bundles. Most values, including counts,
 * distances, coordinates, prices and flags, are kept as the strings received; only the category,
 * merchant, outlet, payment methods and images are typed objects. The parcel constructor and
 * writeToParcel must stay in lockstep: twenty-one strings, three nested Parcelables, the payment
 * method list, the link string and the image list. Getters expose only part of the fields; the
 * rest appear only through toString and the parcel.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Deal implements Parcelable {

    @SerializedName("dealId")
    private String dealId;

    @SerializedName("caption")
    private String caption;

    @SerializedName("description")
    private String description;

    /**
     * Stored as the JSON string rather than a boolean; nothing in this class converts it.
     */
    @SerializedName("isActive")
    private String isActive;

    @SerializedName("categoryName")
    private String categoryName;

    /**
     * Distance and the from coordinates are strings, so any numeric comparison must parse them
     * first; a missing JSON key leaves the field null.
     */
    @SerializedName("distance")
    private String distance;

    @SerializedName("maxDistance")
    private String maxDistance;

    @SerializedName("fromLatitude")
    private String fromLatitude;

    @SerializedName("fromLongitude")
    private String fromLongitude;

    @SerializedName("activeBy")
    private String activeBy;

    @SerializedName("validFrom")
    private String validFrom;

    @SerializedName("validTo")
    private String validTo;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("dealImage")
    private String dealImage;

    @SerializedName("contactNumber")
    private String contactNumber;

    @SerializedName("isVoucher")
    private String isVoucher;

    /**
     * Both prices stay as strings as received, and a null value passes through the parcel
     * unchanged.
     */
    @SerializedName("discountedValue")
    private String discountedValue;

    @SerializedName("actualValue")
    private String actualValue;

    @SerializedName("likeCount")
    private String likeCount;

    @SerializedName("commentCount")
    private String commentCount;

    @SerializedName("modifiedDatetime")
    private String modifiedDatetime;

    @SerializedName("dealCategory")
    private DealCategory dealCategory;

    @SerializedName("merchant")
    private Merchant merchant;

    @SerializedName("outlet")
    private Outlet outlet;

    /**
     * A null list, as when the key is absent, survives a parcel round trip as null, because
     * writeTypedList writes a length of -1 and createTypedArrayList returns null for it.
     */
    @SerializedName("paymentMethods")
    private ArrayList<PaymentMethods> paymentMethods;

    @SerializedName("clickableLink")
    private String clickableLink;

    @SerializedName("dealImageList")
    private ArrayList<DealImage> dealImageList;

    /**
     * No-argument constructor used by Gson; fields absent from the JSON stay null.
     */
    public Deal() {

    }

    /**
     * Rebuilds a Deal from a parcel made by writeToParcel; each read must match its write in
     * position and type, or every later field is read from the wrong place and comes out garbled.
     */
    protected Deal(Parcel in) {
        dealId = in.readString();
        caption = in.readString();
        description = in.readString();
        isActive = in.readString();
        categoryName = in.readString();
        distance = in.readString();
        maxDistance = in.readString();
        fromLatitude = in.readString();
        fromLongitude = in.readString();
        activeBy = in.readString();
        validFrom = in.readString();
        validTo = in.readString();
        uuid = in.readString();
        dealImage = in.readString();
        contactNumber = in.readString();
        isVoucher = in.readString();
        discountedValue = in.readString();
        actualValue = in.readString();
        likeCount = in.readString();
        commentCount = in.readString();
        modifiedDatetime = in.readString();
        // writeParcelable stores the class name of each nested object, so each read passes a class
        // loader that can resolve that class.
        dealCategory = in.readParcelable(DealCategory.class.getClassLoader());
        merchant = in.readParcelable(Merchant.class.getClassLoader());
        outlet = in.readParcelable(Outlet.class.getClassLoader());
        // Typed lists are written without a class name per element, so the element creator is
        // passed in explicitly and every element is read back as a PaymentMethods.
        paymentMethods = in.createTypedArrayList(PaymentMethods.CREATOR);
        clickableLink = in.readString();
        dealImageList = in.createTypedArrayList(DealImage.CREATOR);
    }

    /**
     * Android looks up this static field by name to recreate Deal objects, and arrays of them,
     * from a parcel.
     */
    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };

    public String getDealId() {
        return dealId;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Zero: no file descriptors are carried inside the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDistance() {
        return distance;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDealImage() {
        return dealImage;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getActualValue() {
        return actualValue;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getModifiedDatetime() {
        return modifiedDatetime;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public Outlet getOutlet() {
        return outlet;
    }

    public String getClickableLink() {
        return clickableLink;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this Deal; it is
     * null when the JSON had no images.
     */
    public ArrayList<DealImage> getDealImageList() {
        return dealImageList;
    }

    /**
     * Renders every field, including the nested objects through their own toString, so a whole
     * deal can be logged at once.
     */
    @Override
    public String toString() {
        return "Deal{" +
                "dealId='" + dealId + '\'' +
                ", caption='" + caption + '\'' +
                ", description='" + description + '\'' +
                ", isActive='" + isActive + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", distance='" + distance + '\'' +
                ", maxDistance='" + maxDistance + '\'' +
                ", fromLatitude='" + fromLatitude + '\'' +
                ", fromLongitude='" + fromLongitude + '\'' +
                ", activeBy='" + activeBy + '\'' +
                ", validFrom='" + validFrom + '\'' +
                ", validTo='" + validTo + '\'' +
                ", uuid='" + uuid + '\'' +
                ", dealImage='" + dealImage + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", isVoucher='" + isVoucher + '\'' +
                ", discountedValue='" + discountedValue + '\'' +
                ", actualValue='" + actualValue + '\'' +
                ", likeCount='" + likeCount + '\'' +
                ", commentCount='" + commentCount + '\'' +
                ", modifiedDatetime='" + modifiedDatetime + '\'' +
                ", dealCategory=" + dealCategory +
                ", merchant=" + merchant +
                ", outlet=" + outlet +
                ", paymentMethods=" + paymentMethods +
                ", clickableLink='" + clickableLink + '\'' +
                ", dealImageList=" + dealImageList +
                '}';
    }

    /**
     * The flags argument is passed on to each nested writeParcelable; the order of writes here
     * sets the layout that the parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(dealId);
        parcel.writeString(caption);
        parcel.writeString(description);
        parcel.writeString(isActive);
        parcel.writeString(categoryName);
        parcel.writeString(distance);
        parcel.writeString(maxDistance);
        parcel.writeString(fromLatitude);
        parcel.writeString(fromLongitude);
        parcel.writeString(activeBy);
        parcel.writeString(validFrom);
        parcel.writeString(validTo);
        parcel.writeString(uuid);
        parcel.writeString(dealImage);
        parcel.writeString(contactNumber);
        parcel.writeString(isVoucher);
        parcel.writeString(discountedValue);
        parcel.writeString(actualValue);
        parcel.writeString(likeCount);
        parcel.writeString(commentCount);
        parcel.writeString(modifiedDatetime);
        parcel.writeParcelable(dealCategory, i);
        parcel.writeParcelable(merchant, i);
        parcel.writeParcelable(outlet, i);
        // writeTypedList stores the list length and then calls each element's writeToParcel
        // directly, without its class name.
        parcel.writeTypedList(paymentMethods);
        parcel.writeString(clickableLink);
        parcel.writeTypedList(dealImageList);
    }
}
