/*
 * Request body for a paged query by customer id and mobile number, with the page bounds held as
 * strings.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerPageRequest {
	
	@Expose
	@SerializedName("customerId")
	public String customerId;
	
	@Expose
	@SerializedName("mobileNumber")
	public String mobileNumber;
	
	@Expose
	@SerializedName("pageStart")
	private String pageStart;
	
	@Expose
	@SerializedName("pageEnd")
	private String pageEnd;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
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
