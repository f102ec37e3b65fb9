/*
 * Gson model pairing an int id with the "hasmsisdn" JSON field, kept as an uninterpreted String in
 * hasMsisdn.
 */
package lk.ideahub.framework.android.model;

import com.google.gson.annotations.SerializedName;

public class MsisdnCheck {

	@SerializedName("id")
	private int id;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	

	@SerializedName("hasmsisdn")
	private String hasMsisdn;

	public void setHasMsisdn(String hasMsisdn) {
		this.hasMsisdn = hasMsisdn;
	}

	public String getHasMsisdn() {
		return hasMsisdn;
	}
	
	
}
