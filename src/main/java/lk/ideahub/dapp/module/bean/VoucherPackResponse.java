/*
 * Wraps the voucherPacks array as a list of VoucherPacks entries, null when the key is absent.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class VoucherPackResponse {
	
	@SerializedName("voucherPacks")
	private ArrayList<VoucherPacks> voucherPacks;

	public ArrayList<VoucherPacks> getVoucherPacks() {
		return voucherPacks;
	}
	
}
