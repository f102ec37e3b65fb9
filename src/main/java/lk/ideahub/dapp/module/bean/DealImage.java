/*
 * Describes one image attached to a deal, with numeric image and deal identifiers and an image
 * string, mapped from JSON by Gson and made Parcelable so Deal can carry a list of them.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DealImage implements Parcelable {

    /**
     * Int fields default to 0 when the JSON omits them, so a 0 cannot be told apart from a missing
     * identifier.
     */
    @SerializedName("dealImageId")
    @Expose
    private int dealImageId;

    @SerializedName("dealId")
    @Expose
    private int dealId;

    @SerializedName("image")
    @Expose
    private String image;

    public DealImage() {

    }

    /**
     * Reads two ints and then one string, matching writeToParcel; Deal reads lists of these
     * through CREATOR with createTypedArrayList.
     */
    protected DealImage(Parcel in) {
        dealImageId = in.readInt();
        dealId = in.readInt();
        image = in.readString();
    }

    public static final Creator<DealImage> CREATOR = new Creator<DealImage>() {
        @Override
        public DealImage createFromParcel(Parcel in) {
            return new DealImage(in);
        }

        @Override
        public DealImage[] newArray(int size) {
            return new DealImage[size];
        }
    };

    public String getImage() {
        return image;
    }

    public void setDealId(int dealId) {
        this.dealId = dealId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DealImage{" +
                "dealImageId=" + dealImageId +
                ", dealId=" + dealId +
                ", image='" + image + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dealImageId);
        dest.writeInt(dealId);
        dest.writeString(image);
    }
}
