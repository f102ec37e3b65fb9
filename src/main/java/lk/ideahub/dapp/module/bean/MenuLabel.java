/*
 * Read-only Gson target for one menu label: a labelId string and a name.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class MenuLabel {

	@SerializedName(value = "labelId")
	private String labelId;
	
	@SerializedName(value = "name")
	private String name;
	

	public String getLabelId() {
		return labelId;
	}


	public String getName() {
		return name;
	}


	
	
	
}
