/*
 * Read-only bean holding a single name that Gson fills from the name key.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class Named {

	@SerializedName("name")
	private String name;
	
	public String getName() {
		return name;
	}
}
