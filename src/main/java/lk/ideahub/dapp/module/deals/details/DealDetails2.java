/*
 * Holds one deal's customer and deal ids, image, caption, description, validity, a comment flag
 * and like and comment counts as a plain bean. Each SerializedName ties a field to the JSON key of
 * the same name when Gson reads or writes it. Callers fill it through the setters and read it
 * through the getters, and no method checks or changes a value.
 */
package lk.ideahub.dapp.module.deals.details;

import com.google.gson.annotations.SerializedName;

public class DealDetails2{
	
	
	@SerializedName("customerId")
	private String customerId;
	@SerializedName("dealImage")
	private String dealImage;
	@SerializedName("dealCaption")
	private String dealCaption;
	@SerializedName("dealDescription")
	private String dealDescription;
	@SerializedName("dealValidity")
	private String dealValidity;
	@SerializedName("dealId")
	private String dealId;	
	/**
	 * A primitive boolean, so it stays false when the JSON has no commentAvailable key or the
	 * setter is never called.
	 */
	@SerializedName("commentAvailable")
	private boolean commentAvailable;
	/**
	 * Counts are kept as strings exactly as received; nothing here parses them as numbers.
	 */
	@SerializedName("likeCount")
	private String likeCount;
	@SerializedName("commentCount")
	private String commentCount;



	public String getDealImage() {
		return dealImage;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public void setCommentAvailable(boolean commentAvailable) {
		this.commentAvailable = commentAvailable;
	} 
	public String getDealValidity() {
		return dealValidity;
	}	
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}


	public String getDealCaption() {
		return dealCaption;
	}
	public void setDealValidity(String dealValidity) {
		this.dealValidity = dealValidity;
	}

	
	public String getDealDescription() {
		return dealDescription;
	}
	
	public void setDealImage(String dealImage) {
		this.dealImage = dealImage;
	}
	public String getDealId() {
		return dealId;
	}
	public void setDealCaption(String dealCaption) {
		this.dealCaption = dealCaption;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setDealDescription(String dealDescription) {
		this.dealDescription = dealDescription;
	}
	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	


}
