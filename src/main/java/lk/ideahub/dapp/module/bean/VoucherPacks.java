/*
 * Describes a voucher pack, with its merchant and list of payment methods, as Gson reads it from a
 * reply. It also carries the pack across Android components as a Parcelable. The Parcel
 * constructor, entered through CREATOR, reads the fields in exactly the order writeToParcel writes
 * them. The nested Merchant and ApplicationPaymentMethodList entries use their own Parcelable
 * code. Only some fields have getters.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VoucherPacks implements Parcelable{

	/**
	 * All values except the merchant and payment list are Strings, ids, dates and amounts
	 * included, so any arithmetic or date comparison must parse them first.
	 */
	@SerializedName("voucherPackId")
	private String voucherPackId;
	@SerializedName("name")
	private String name;
	@SerializedName("description")
	private String description;
	@SerializedName("shortDescription")
	private String shortDescription;
	@SerializedName("voucherCampaignId")
	private String voucherCampaignId;
	@SerializedName("merchantId")
	private String merchantId;
	@SerializedName("validFromTime")
	private String validFromTime;
	@SerializedName("validTo")
	private String validTo;
	@SerializedName("validFrom")
	private String validFrom;
	@SerializedName("expiryDate")
	private String expiryDate;
	@SerializedName("voucherWorth")
	private String voucherWorth;
	@SerializedName("voucherPurchaseValue")
	private String voucherPurchaseValue;
	@SerializedName("commission")
	private String commission;
	@SerializedName("conciergeValue")
	private String conciergeValue;
	@SerializedName("voucherImage")
	private String voucherImage;
	@SerializedName("dealCategoryId")
	private String dealCategoryId;
	@SerializedName("merchant")
	private Merchant merchant;
	@SerializedName("uuid")
	private String uuid;
	@SerializedName("isGifted")
	private String isGifted;
	@SerializedName("applicationPaymentMethodList")
	private ArrayList<ApplicationPaymentMethodList> applicationPaymentMethodList;

	/**
	 * Leaves every field null; Gson can build instances through this constructor before it sets
	 * fields from JSON.
	 */
	public VoucherPacks(){

	}


	/**
	 * Android looks up this static CREATOR by name when unparcelling a VoucherPacks, including
	 * when Voucher calls readParcelable for its voucherPack.
	 */
	public static final Parcelable.Creator<VoucherPacks> CREATOR = new Parcelable.Creator<VoucherPacks>() {

		@Override
		public VoucherPacks createFromParcel(Parcel parcel) {
			return new VoucherPacks(parcel);
		}

		@Override
		public VoucherPacks[] newArray(int size) {
			return new VoucherPacks[size];
		}
	};



	/**
	 * Each read must match the write at the same position in writeToParcel. Most fields are
	 * Strings, so a misordered read would not throw but would silently move values into the wrong
	 * fields.
	 */
	protected VoucherPacks(Parcel in) {
		voucherPackId = in.readString();
		name = in.readString();
		description = in.readString();
		shortDescription = in.readString();
		voucherCampaignId = in.readString();
		merchantId = in.readString();
		validFromTime = in.readString();
		validTo = in.readString();
		validFrom = in.readString();
		expiryDate = in.readString();
		voucherWorth = in.readString();
		voucherPurchaseValue = in.readString();
		commission = in.readString();
		conciergeValue = in.readString();
		voucherImage = in.readString();
		dealCategoryId = in.readString();
		// readParcelable needs the Merchant class loader to locate Merchant's CREATOR from the
		// class name stored in the Parcel.
		merchant = in.readParcelable(Merchant.class.getClassLoader());
		uuid = in.readString();
		isGifted = in.readString();
		// createTypedArrayList pairs with writeTypedList and rebuilds each element with
		// ApplicationPaymentMethodList.CREATOR; a list written as null comes back as null.
		applicationPaymentMethodList = in.createTypedArrayList(ApplicationPaymentMethodList.CREATOR);
	}

	/**
	 * @return the voucherPackId
	 */
	public String getVoucherPackId() {
		return voucherPackId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	@Override
	public int describeContents() {
		// Zero means the parcelled data contains no file descriptors.
		return 0;
	}

	public String getValidTo() {
		return validTo;
	}

	public String getVoucherWorth() {
		return voucherWorth;
	}

	public String getVoucherPurchaseValue() {
		return voucherPurchaseValue;
	}

	public String getVoucherImage() {
		return voucherImage;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public String getUuid() {
		return uuid;
	}

	 public String getValidFrom(){
    	return validFrom;
    }


	/**
	 * Prints every field, including ones without getters; merchant and the payment list appear
	 * through their own toString.
	 */
	@Override
	public String toString() {
		return "VoucherPacks{" +
				"voucherPackId='" + voucherPackId + '\'' +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", shortDescription='" + shortDescription + '\'' +
				", voucherCampaignId='" + voucherCampaignId + '\'' +
				", merchantId='" + merchantId + '\'' +
				", validFromTime='" + validFromTime + '\'' +
				", validTo='" + validTo + '\'' +
				", validFrom='" + validFrom + '\'' +
				", expiryDate='" + expiryDate + '\'' +
				", voucherWorth='" + voucherWorth + '\'' +
				", voucherPurchaseValue='" + voucherPurchaseValue + '\'' +
				", commission='" + commission + '\'' +
				", conciergeValue='" + conciergeValue + '\'' +
				", voucherImage='" + voucherImage + '\'' +
				", dealCategoryId='" + dealCategoryId + '\'' +
				", merchant=" + merchant +
				", uuid='" + uuid + '\'' +
				", isGifted='" + isGifted + '\'' +
				", applicationPaymentMethodList=" + applicationPaymentMethodList +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(voucherPackId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(shortDescription);
		dest.writeString(voucherCampaignId);
		dest.writeString(merchantId);
		dest.writeString(validFromTime);
		dest.writeString(validTo);
		dest.writeString((this.validFrom));
		dest.writeString(expiryDate);
		dest.writeString(voucherWorth);
		dest.writeString(voucherPurchaseValue);
		dest.writeString(commission);
		dest.writeString(conciergeValue);
		dest.writeString(voucherImage);
		dest.writeString(dealCategoryId);
		// writeParcelable stores Merchant's class name with its data, which is what lets
		// readParcelable find the right CREATOR later.
		dest.writeParcelable(merchant, flags);
		dest.writeString(uuid);
		dest.writeString(isGifted);
		// writeTypedList writes only the element data, not class names, so the reader must name
		// the element type itself, as createTypedArrayList does with the CREATOR.
		dest.writeTypedList(applicationPaymentMethodList);
	}
}
