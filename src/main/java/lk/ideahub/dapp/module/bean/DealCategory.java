/*
 * Holds a deal category's identifier, name and description, filled by Gson from JSON and carried
 * between Android components as a Parcelable.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DealCategory implements Parcelable {

    @SerializedName("dealCategoryId")
    private String dealCategoryId;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    public DealCategory() {

    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; a null field is written
     * and read back as null.
     */
    protected DealCategory(Parcel in) {
        dealCategoryId = in.readString();
        name = in.readString();
        description = in.readString();
    }

    /**
     * Deal reads its nested category through readParcelable, which finds this creator by the class
     * name stored in the parcel.
     */
    public static final Creator<DealCategory> CREATOR = new Creator<DealCategory>() {
        @Override
        public DealCategory createFromParcel(Parcel in) {
            return new DealCategory(in);
        }

        @Override
        public DealCategory[] newArray(int size) {
            return new DealCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DealCategory{" +
                "dealCategoryId='" + dealCategoryId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dealCategoryId);
        dest.writeString(name);
        dest.writeString(description);
    }
}
