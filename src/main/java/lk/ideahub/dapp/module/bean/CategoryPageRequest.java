/*
 * Mutable request body naming an app id, a category and a page range; all four values are strings,
 * so Gson writes pageStart and pageEnd as quoted text.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class CategoryPageRequest {
	
	@SerializedName("appId")
	private String appId;
	
	@SerializedName("category")
	private String category;
	
	@SerializedName("pageStart")
	private String pageStart;
	
	/**
	 * Nothing here checks that it is numeric or not below pageStart.
	 */
	@SerializedName("pageEnd")
	private String pageEnd;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPageStart() {
		return pageStart;
	}

	public void setPageStart(String pageStart) {
		this.pageStart = pageStart;
	}

	public String getPageEnd() {
		return pageEnd;
	}

	public void setPageEnd(String pageEnd) {
		this.pageEnd = pageEnd;
	}
	
}
