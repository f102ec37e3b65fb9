/*
 * Holds the four text values of a banner deal request, which Gson writes as JSON under the
 * @SerializedName keys. The fields are public and also have setters but no getters, so callers may
 * fill them either way.
 */
package lk.ideahub.dapp.module.bean.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerDealRequest {

    @Expose
    @SerializedName("bannerReferenceTypeId")
    public String bannerReferenceTypeId;
    @Expose
    @SerializedName("bannerReferenceId")
    public String bannerReferenceId;
    @Expose
    @SerializedName("latitude")
    public String latitude;
    /**
     * Latitude and longitude stay Strings, so no range or number format is checked here.
     */
    @Expose
    @SerializedName("longitude")
    public String longitude;

    public void setBannerReferenceTypeId(String bannerReferenceTypeId) {
        this.bannerReferenceTypeId = bannerReferenceTypeId;
    }

    public void setBannerReferenceId(String bannerReferenceId) {
        this.bannerReferenceId = bannerReferenceId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Each value sits inside quotes, so a null field prints as 'null'.
        return "BannerDealRequest{" +
                "bannerReferenceTypeId='" + bannerReferenceTypeId + '\'' +
                ", bannerReferenceId='" + bannerReferenceId + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                '}';
    }
}
