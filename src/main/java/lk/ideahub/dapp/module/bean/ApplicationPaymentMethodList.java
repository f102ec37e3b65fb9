/*
 * Holds one link between an application and a payment method as received in JSON, with Gson
 * filling each field from the key named in its annotation. It is also a Parcelable, so Android can
 * pass it between components. The parcel constructor reads five strings and then the nested
 * PaymentMethods in exactly the order writeToParcel writes them, so adding or moving a field means
 * changing both methods together.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApplicationPaymentMethodList implements Parcelable {

    @SerializedName("createdDatetime")
    private String createdDatetime;

    @SerializedName("modifiedDatetime")
    private String modifiedDatetime;

    @SerializedName("applicationPaymentMethodId")
    private String applicationPaymentMethodId;

    @SerializedName("applicationId")
    private String applicationId;

    @SerializedName("paymentMethodId")
    private String paymentMethodId;

    @SerializedName("paymentMethod")
    private PaymentMethods paymentMethod;

    /**
     * Gson and other callers use this no-argument constructor; every field starts as null until
     * deserialization or a parcel read sets it.
     */
    public ApplicationPaymentMethodList() {

    }

    protected ApplicationPaymentMethodList(Parcel in) {
        createdDatetime = in.readString();
        modifiedDatetime = in.readString();
        applicationPaymentMethodId = in.readString();
        applicationId = in.readString();
        paymentMethodId = in.readString();
        // The nested object is read with the PaymentMethods class loader because writeParcelable
        // stores its class name, and a null written on the other side comes back as null.
        paymentMethod = in.readParcelable(PaymentMethods.class.getClassLoader());
    }

    public static final Creator<ApplicationPaymentMethodList> CREATOR = new Creator<ApplicationPaymentMethodList>() {
        @Override
        public ApplicationPaymentMethodList createFromParcel(Parcel in) {
            return new ApplicationPaymentMethodList(in);
        }

        @Override
        public ApplicationPaymentMethodList[] newArray(int size) {
            return new ApplicationPaymentMethodList[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(createdDatetime);
        parcel.writeString(modifiedDatetime);
        parcel.writeString(applicationPaymentMethodId);
        parcel.writeString(applicationId);
        parcel.writeString(paymentMethodId);
        parcel.writeParcelable(paymentMethod, i);
    }

    @Override
    public String toString() {
        return "ApplicationPaymentMethodList{" +
                "createdDatetime='" + createdDatetime + '\'' +
                ", modifiedDatetime='" + modifiedDatetime + '\'' +
                ", applicationPaymentMethodId='" + applicationPaymentMethodId + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", paymentMethodId='" + paymentMethodId + '\'' +
                ", paymentMethod=" + paymentMethod +
                '}';
    }
}
