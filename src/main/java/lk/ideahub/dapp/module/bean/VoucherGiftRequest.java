/*
 * Write-only request body for gifting a voucher: the sender's customer id and name, the voucher
 * id, the receiver's number and name, and a greeting.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherGiftRequest {
	
	@Expose
	@SerializedName(value = "customerId")
	private String customerId;
	
	@Expose
	@SerializedName(value = "voucherId")
	private String voucherId;
	
	/**
	 * The JSON key is spelled recieverMobileNumber and differs from the field name; Gson writes
	 * the annotation value, so renaming the field leaves the wire key unchanged.
	 */
	@Expose
	@SerializedName(value = "recieverMobileNumber")
	private String receiverMobileNumber;
	
	@Expose
	@SerializedName(value = "sendersName")
	private String sendersName;
	
	/**
	 * Written under the key recieverName, spelled as the annotation gives it.
	 */
	@Expose
	@SerializedName(value = "recieverName")
	private String receiverName;
	
	@Expose
	@SerializedName(value = "greeting")
	private String greeting;

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

	public void setReceiverMobileNumber(String receiverMobileNumber) {
		this.receiverMobileNumber = receiverMobileNumber;
	}

	public void setSendersName(String sendersName) {
		this.sendersName = sendersName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}
	
	
	
}
