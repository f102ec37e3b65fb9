/*
 * Request body naming a customer, a voucher pack, a reserve id and a purchase value. Each is set
 * through a setter or its public field, and each is keyed for JSON by @SerializedName.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherReserveRequest {
	@SerializedName("customerId")
	@Expose
	public String	customerId;
	@SerializedName("voucherPackId")
	@Expose
	public String	voucherPackId;
	@SerializedName("reserveId")
    @Expose
	public String	reserveId;
    /**
     * The purchase value is text, so its number format is whatever the caller supplies. Nothing
     * here checks it or the ids for null or empty values.
     */
    @SerializedName("purchaseValue")
    @Expose
	public String	purchaseValue;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getVoucherPackId() {
		return voucherPackId;
	}

	public void setVoucherPackId(String voucherPackId) {
		this.voucherPackId = voucherPackId;
	}

	public String getReserveId() {
		return reserveId;
	}

	public void setReserveId(String reserveId) {
		this.reserveId = reserveId;
	}

	public String getPurchaseValue() {
		return purchaseValue;
	}

	public void setPurchaseValue(String purchaseValue) {
		this.purchaseValue = purchaseValue;
	}
}
