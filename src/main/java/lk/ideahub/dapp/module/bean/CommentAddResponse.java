/*
 * Holds only the status string of a comment-add reply; Gson drops any other keys.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class CommentAddResponse {
	
	@SerializedName("status")
	private String status;

	public String getStatus() {
		return status;
	}
	
}
