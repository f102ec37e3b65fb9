/*
 * Request body naming a voucher pack, an app and a customer, set through setters or the public
 * fields, with JSON keys given by @SerializedName.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherPackRequest {
	/**
	 * An unset field stays null, and Gson's default settings leave null fields out of the output.
	 */
	@SerializedName("voucherPackId")
	@Expose
	public String	voucherPackId;
	@SerializedName("appId")
	@Expose
	public String	appId;
	@SerializedName("customerId")
	@Expose
	public String	customerId;

	public String getVoucherPackId() {
		return voucherPackId;
	}

	public void setVoucherPackId(String voucherPackId) {
		this.voucherPackId = voucherPackId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

}
