/*
 * Gson-mapped holder for a list of deals and the request context it belongs to: a deal category, a
 * hasMsisdn string, a menu label, search text and a list of numeric search label ids. Each JSON
 * key is fixed by its @SerializedName annotation, so renaming a Java field leaves the wire format
 * unchanged, but editing an annotation changes it. The accessors only get and set, with no
 * validation.
 */
package lk.ideahub.dapp.module.deals.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lk.ideahub.dapp.module.bean.Deal;

public class DealListData {

	@SerializedName("arrayList")
	private ArrayList<Deal> arrayList;
	/**
	 * Stored apart from arrayList and never derived from it, so it is only as accurate as the JSON
	 * or the setter that filled it.
	 */
	@SerializedName("listSize")
	private int listSize;
	@SerializedName("dealCategory")
	private String dealCategory;
	@SerializedName("hasMsisdn")
	private String hasMsisdn;
	@SerializedName("menuLabel")
	private String menuLabel;
	@SerializedName("searchText")
	private String searchText;
	@SerializedName("searchLabelList")
	private ArrayList<Long> searchLabelList;

	public ArrayList<Deal> getArrayList() {
		return arrayList;
	}

	public void setListSize(int listSize) {
		this.listSize = listSize;
	}

	public void setDealCategory(String dealCategory) {
		this.dealCategory = dealCategory;
	}

	public void setArrayList(ArrayList<Deal> arrayList) {
		this.arrayList = arrayList;
	}

	public String getDealCategory() {
		return dealCategory;
	}

	public void setHasMsisdn(String hasMsisdn) {
		this.hasMsisdn = hasMsisdn;
	}

	public void setSearchLabelList(ArrayList<Long> searchLabelList) {
		this.searchLabelList = searchLabelList;
	}

	public int getListSize() {
		return listSize;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getHasMsisdn() {
		return hasMsisdn;
	}

	public void setMenuLabel(String menuLabel) {
		this.menuLabel = menuLabel;
	}

	public String getSearchText() {
		return searchText;
	}

	public String getMenuLabel() {
		return menuLabel;
	}

	public ArrayList<Long> getSearchLabelList() {
		return searchLabelList;
	}

}
