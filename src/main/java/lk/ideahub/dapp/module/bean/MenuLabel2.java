/*
 * Read-only label parsed from JSON: a label id and a display name, both strings.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class MenuLabel2 {
	
	@SerializedName("labelId")
	private String labelId;
	
	@SerializedName("name")
	private String name;

	public String getLabelId() {
		return labelId;
	}

	public String getName() {
		return name;
	}
	
}
