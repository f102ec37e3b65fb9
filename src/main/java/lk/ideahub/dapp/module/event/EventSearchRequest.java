/*
 * Holds the body of an event list or search request: page bounds as strings, the device position,
 * the ids already shown and the search text. Each field carries Gson's Expose and an explicit JSON
 * key. Only setters exist, so callers fill it and the request builder serializes it.
 */
package lk.ideahub.dapp.module.event;

import java.util.ArrayList;
import java.util.List;

public class EventSearchRequest {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "pageStart")
    private String pageStart;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "pageEnd")
    private String pageEnd;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "latitude")
    private String latitude;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "longitude")
    private String longitude;

    /**
     * Starts as an empty list, but setCurrentIdList replaces it and may receive null, as a fresh
     * search passes.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "currentIdList")
    private List<String> currentIdList = new ArrayList<String>();

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "searchText")
    String searchText;

    public void setPageStart(String pageStart) {
        this.pageStart = pageStart;
    }

    public void setCurrentIdList(List<String> currentIdList) {
        this.currentIdList = currentIdList;
    }

    public void setPageEnd(String pageEnd) {
        this.pageEnd = pageEnd;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
