/*
 * Holds a deal plus context values in a form that Gson serializes to JSON and back. The
 * @SerializedName annotations fix the JSON keys, so renaming the Java fields does not change the
 * format. DealsOnPush fills in the deal, hasMsisdn and dealCategory, serializes the payload and
 * passes it to DealDetails as the "DealsDealDetails" extra.
 */
package lk.ideahub.dapp.module.deals;

import com.google.gson.annotations.SerializedName;

import lk.ideahub.dapp.module.bean.Deal;

public class DealDetailsPayload {

    @SerializedName("deal")
    private Deal deal;
    @SerializedName("hasMsisdn")
    private String hasMsisdn;
    @SerializedName("dealCategory")
    private String dealCategory;

    @SerializedName("message")
    private String message;

    @SerializedName("image")
    private String image;

    @SerializedName("uuid")
    private String uuid;

    /**
     * A primitive int, so when "returnType" is absent from the JSON it stays 0 rather than null.
     */
    @SerializedName("returnType")
    private int returnType;

    public Deal getDeal() {
        return deal;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    public void setDealCategory(String dealCategory) {
        this.dealCategory = dealCategory;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public String getMessage() {
        return message;
    }

    public void setHasMsisdn(String hasMsisdn) {
        this.hasMsisdn = hasMsisdn;
    }

    public String getImage() {
        return image;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUuid() {
        return uuid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getReturnType() {
        return returnType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
