/*
 * Request body for posting a comment on a deal: customer id, deal id, author and comment text.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class DealCommentRequest {
	
	@SerializedName("customerId")
	private String customerId;
	
	@SerializedName("dealId")
	private String dealId;
	
	/**
	 * Sent as its own key, separate from customerId; nothing here ties the two together.
	 */
	@SerializedName("author")
	private String author;
	
	/**
	 * Sent as given; no length or empty check is made here.
	 */
	@SerializedName("commentText")
	private String commentText;
	

	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}	

}
