/*
 * Models the dashboard reply: a status string, the home banner group, per-category deal counts,
 * search labels and an app version string, each bound to its JSON key by Gson. It is read-only and
 * is built by DashboardParser.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Dashboard {

    @SerializedName("status")
    private String status;

    @SerializedName("homeBanner")
    private BannerSlideGroup homeBanner;

    @SerializedName("dealCategoryCount")
    private DealCategoryCount dealCategoryCount;

    /**
     * A missing searchLabels key leaves this null, not an empty list.
     */
    @SerializedName("searchLabels")
    private ArrayList<MenuLabel2> searchLabels;

    @SerializedName("appVersion")
    private String appVersion;

    public String getStatus() {
        return status;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public BannerSlideGroup getHomeBanner() {
        return homeBanner;
    }

    public DealCategoryCount getDealCategoryCount() {
        return dealCategoryCount;
    }

    public ArrayList<MenuLabel2> getSearchLabels() {
        return searchLabels;
    }
}
