/*
 * Holds the number of food, clothing, hotels-and-travel and other deals, plus voucher and event
 * counts. Gson binds each count to the matching JSON key.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class DealCategoryCount {

    /**
     * The counts are text, so callers must parse them before doing arithmetic; with Gson's default
     * string handling a JSON number such as 12 arrives as "12".
     */
    @SerializedName("foodDealCount")
    private String foodDealCount;

    @SerializedName("clothingDealCount")
    private String clothingDealCount;

    @SerializedName("hotelsAndTravelDealCount")
    private String hotelsAndTravelDealCount;

    @SerializedName("otherDealCount")
    private String otherDealCount;

    @SerializedName("voucherCount")
    private String voucherCount;

    @SerializedName("eventCount")
    private String eventCount;

    public String getFoodDealCount() {
        return foodDealCount;
    }

    public String getClothingDealCount() {
        return clothingDealCount;
    }

    public String getHotelsAndTravelDealCount() {
        return hotelsAndTravelDealCount;
    }

    public String getVoucherCount() {
        return voucherCount;
    }

    public String getEventCount() {
        return eventCount;
    }

    public String getOtherDealCount() {
        return otherDealCount;
    }
}
