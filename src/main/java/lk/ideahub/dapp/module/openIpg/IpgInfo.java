/*
 * Holds the values of a gateway payment session, read and written by Gson. Each field maps to the
 * JSON key given in its SerializedName annotation. OpenIpgActivity builds it from its
 * "ipg.bean.info" extra. It uses the transaction code to open and check the payment, the reserve
 * id on failure, and shouldGift to decide whether a voucher pack extra is read. purchaseValue can
 * be set but has no getter here.
 */
package lk.ideahub.dapp.module.openIpg;

import com.google.gson.annotations.SerializedName;

public class IpgInfo {

	@SerializedName("purchaseValue")
	private String purchaseValue;
	
	/**
	 * A primitive, so it stays false when the key is missing from the JSON.
	 */
	@SerializedName("shouldGift")
	private boolean shouldGift;
	
	@SerializedName("txnCode")
	private String txnCode;
	
	@SerializedName("mobileNo")
	private String mobileNo;
	
	@SerializedName("paymentOptionId")
	private String paymentOptionId;
	
	@SerializedName("reserveId")
	private String reserveId;
	
	@SerializedName("voucherPackId")
	private String voucherPackId;


	public void setPurchaseValue(String purchaseValue) {
		this.purchaseValue = purchaseValue;
	}

	public void setShouldGift(boolean shouldGift) {
		this.shouldGift = shouldGift;
	}
	
	public boolean getShouldGift() {
		return shouldGift;
	}
	
	
	public String getTxnCode() {
		return txnCode;
	}

	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
	
	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	
	public String getPaymentOptionId() {
		return paymentOptionId;
	}

	public void setPaymentOptionId(String paymentOptionId) {
		this.paymentOptionId = paymentOptionId;
	}
	
	public String getReserveId() {
		return reserveId;
	}

	public void setReserveId(String reserveId) {
		this.reserveId = reserveId;
	}
	
	public String getVoucherPackId() {
		return voucherPackId;
	}

	public void setVoucherPackId(String voucherPackId) {
		this.voucherPackId = voucherPackId;
	}
	
	
}
