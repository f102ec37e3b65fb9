/*
 * Request carrying one reserve id, with a toString that prints it.
 */
package lk.ideahub.dapp.module.bean.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherReleaseRequest {
	/**
	 * Uses the same JSON key as the reserveId of VoucherReserveRequest.
	 */
	@SerializedName("reserveId")
	@Expose
	public String	reserveId;

	public String getReserveId() {
		return reserveId;
	}

	public void setReserveId(String reserveId) {
		this.reserveId = reserveId;
	}

	@Override
	public String toString() {
		return "VoucherReleaseRequest{" +
				"reserveId='" + reserveId + '\'' +
				'}';
	}
}
