package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Filled by Gson. The list is null when "deals" is absent.
 */
public class DealList {

    @SerializedName("deals")
    private ArrayList<Deal> deals;

    // Always reports "false"; the flag is not read from the response.
    public String getFlag() {
        return "false";
    }


    public ArrayList<Deal> getDeals() {
        return deals;
    }
}
