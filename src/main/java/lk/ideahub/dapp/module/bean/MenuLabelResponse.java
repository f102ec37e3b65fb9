/*
 * Gson target for a response object with status and message strings and the "menuLabelList" array
 * as MenuLabel entries; absent keys leave their fields null.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class MenuLabelResponse {

	@SerializedName(value = "status")
	private String status;

	@SerializedName(value = "message")
	private String message;

	@SerializedName(value = "menuLabelList")
	private ArrayList<MenuLabel> menuLabelList;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<MenuLabel> getMenuLabelList() {
		return menuLabelList;
	}
	
	


	
	
	
}
