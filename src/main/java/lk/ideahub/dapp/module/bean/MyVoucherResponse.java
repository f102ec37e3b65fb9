/*
 * Holds the vouchers list of a reply; it starts empty, so a reply without that key gives an empty
 * list, not null.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MyVoucherResponse {

	@SerializedName("vouchers")
	public List<Voucher> vouchers = new ArrayList<Voucher>();

	public List<Voucher> getVouchers() {
		return vouchers;
	}
	
}
