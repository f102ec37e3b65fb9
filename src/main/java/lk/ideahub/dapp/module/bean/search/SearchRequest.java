/*
 * Gathers the parameters of a search call into one object that Gson writes as JSON under the
 * @SerializedName keys: text, label ids, a page window, a list of ids and a deal category. Every
 * field is private with a plain getter and setter that do no checks. Unset fields stay null, and a
 * default Gson leaves null fields out of the JSON.
 */
package lk.ideahub.dapp.module.bean.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchRequest {

    @Expose
    @SerializedName("searchText")
    private String searchText;
    @Expose
    @SerializedName("searchLabelList")
    private ArrayList<Long> searchLabelList;
    /**
     * Page bounds are Strings, so nothing here parses them or checks that start comes before end.
     */
    @Expose
    @SerializedName("pageStart")
    private String pageStart;
    @Expose
    @SerializedName("pageEnd")
    private String pageEnd;
    @Expose
    @SerializedName("currentIdList")
    private ArrayList<Long> currentIdList;
    @Expose
    @SerializedName("dealCategory")
    private String dealCategory;


    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up in
     * this request.
     */
    public void setSearchLabelList(ArrayList<Long> searchLabelList) {
        this.searchLabelList = searchLabelList;
    }

    public ArrayList<Long> getSearchLabelList() {
        return searchLabelList;
    }

    public void setCurrentIdList(ArrayList<Long> currentIdList) {
        this.currentIdList = currentIdList;
    }

    public void setPageStart(String pageStart) {
        this.pageStart = pageStart;
    }

    public String getPageStart() {
        return pageStart;
    }

    public void setPageEnd(String pageEnd) {
        this.pageEnd = pageEnd;
    }

    public String getPageEnd() {
        return pageEnd;
    }

    public void setDealCategory(String dealCategory) {
        this.dealCategory = dealCategory;
    }

    public ArrayList<Long> getCurrentIdList() {
        return currentIdList;
    }

    public String getDealCategory() {
        return dealCategory;
    }
}
