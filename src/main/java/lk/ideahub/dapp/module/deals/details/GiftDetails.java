/*
 * Gson-mapped gift request that pairs a deal with a receiver phone, a message and a delivery date.
 * Only the deal can be read back; the other three fields are set here and reach JSON through their
 * annotated keys.
 */
package lk.ideahub.dapp.module.deals.details;

import com.google.gson.annotations.SerializedName;

import lk.ideahub.dapp.module.bean.Deal;

public class GiftDetails {

	@SerializedName("deal")
	private Deal deal;
	@SerializedName("receiverPhone")
	private String receiverPhone;
	@SerializedName("giftMessage")
	private String giftMessage;
	@SerializedName("deliveryDate")
	private String deliveryDate;

	public Deal getDeal() {
		return deal;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public void setGiftMessage(String giftMessage) {
		this.giftMessage = giftMessage;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

}
