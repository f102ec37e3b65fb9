/*
 * Request body for one page of a deal's comments, naming the customer, the deal and a start and
 * end bound.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class DealCommentsPageRequest {
	
	@SerializedName("customerId")
	private String customerId;
	
	@SerializedName("dealId")
	private String dealId;
	
	/**
	 * Page bounds are strings, so their numeric form and the order of start and end are left to
	 * whoever fills them.
	 */
	@SerializedName("pageStart")
	private String pageStart;
	
	@SerializedName("pageEnd")
	private String pageEnd;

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

	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
}
