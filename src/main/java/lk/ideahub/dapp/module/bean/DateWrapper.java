/*
 * Single-field holder for a Date that Gson fills from the "date" key.
 */
package lk.ideahub.dapp.module.bean;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class DateWrapper {
	@SerializedName("date")
	private Date date;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
