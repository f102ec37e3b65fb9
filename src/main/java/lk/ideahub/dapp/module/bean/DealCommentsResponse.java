/*
 * Wraps the dealComments array as a list of Comment; it stays null when the key is absent.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class DealCommentsResponse {
	
	@SerializedName("dealComments")
	private ArrayList<Comment> dealComments;

	public ArrayList<Comment> getDealComments() {
		return dealComments;
	}
	
}
