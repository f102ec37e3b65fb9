/*
 * Describes one payment method, with its id, name, description and commission text, all held as
 * strings that Gson maps from JSON. It is Parcelable so Deal can pass a typed list of them and
 * ApplicationPaymentMethodList can nest one.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentMethods implements Parcelable {

    @SerializedName("createdBy")
    private String createdBy;

    @SerializedName("createdDatetime")
    private String createdDatetime;

    /**
     * version and createdBy are strings here, unlike the int audit fields of Merchant and Outlet,
     * so Gson keeps whatever JSON scalar arrives as text.
     */
    @SerializedName("version")
    private String version;

    @SerializedName("paymentMethodId")
    private String paymentMethodId;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * The annotation must match the server's key letter for letter; changing its spelling would
     * leave this field null after parsing.
     */
    @SerializedName("commision")
    private String commision;

    public PaymentMethods() {

    }

    /**
     * Reads seven strings in the order writeToParcel writes them; Deal relies on this creator for
     * its list because writeTypedList stores no class names.
     */
    protected PaymentMethods(Parcel in) {
        createdBy = in.readString();
        createdDatetime = in.readString();
        version = in.readString();
        paymentMethodId = in.readString();
        name = in.readString();
        description = in.readString();
        commision = in.readString();
    }

    public static final Creator<PaymentMethods> CREATOR = new Creator<PaymentMethods>() {
        @Override
        public PaymentMethods createFromParcel(Parcel in) {
            return new PaymentMethods(in);
        }

        @Override
        public PaymentMethods[] newArray(int size) {
            return new PaymentMethods[size];
        }
    };

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(createdBy);
        parcel.writeString(createdDatetime);
        parcel.writeString(version);
        parcel.writeString(paymentMethodId);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(commision);
    }
}
