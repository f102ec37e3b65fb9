package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A country entry of CountryList, read-only, mapped by Gson.
 */
public class Country {

	@SerializedName(value = "name")
	private String name;

	@SerializedName(value = "iso")
	private String iso;

	public String getName() {
		return name;
	}

	public String getIso() {
		return iso;
	}
}
