/*
 * Describes one voucher as Gson reads it from a reply, and lets it pass between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must always change
 * together. The nested VoucherPacks travels through its own Parcelable code.
 */
package lk.ideahub.dapp.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Voucher implements Parcelable{

	    @SerializedName("createdBy")
	    @Expose
	    public Integer createdBy;
	    @SerializedName("createdDatetime")
	    @Expose
	    public String createdDatetime;
	    @SerializedName("modifiedBy")
	    @Expose
	    public Integer modifiedBy;
	    @SerializedName("modifiedDatetime")
	    @Expose
	    public String modifiedDatetime;
	    @SerializedName("version")
	    @Expose
	    public Integer version;
	    @SerializedName("voucherId")
	    @Expose
	    public Integer voucherId;
	    @SerializedName("voucherPackId")
	    @Expose
	    public Integer voucherPackId;
	    @SerializedName("serialNumber")
	    @Expose
	    public String serialNumber;
	    @SerializedName("phoneNumber")
	    @Expose
	    public String phoneNumber;
	    @SerializedName("voucherStatusId")
	    @Expose
	    public Integer voucherStatusId;
	    @SerializedName("isBlocked")
	    @Expose
	    public String isBlocked;
	    @SerializedName("isGifted")
	    @Expose
	    public String isGifted;
	    @SerializedName("voucherPin")
	    @Expose
	    public String voucherPin;
	    @SerializedName("voucherPack")
	    @Expose
	    public VoucherPacks voucherPack;
	    
	    /**
	     * Leaves every field null; Gson uses a no-argument constructor when one exists, and code
	     * that builds a Voucher by hand starts here.
	     */
	    public Voucher(){
	    	
	    }
	    
	    

	    /**
	     * Android finds this static CREATOR field by name to rebuild Voucher objects from a
	     * Parcel; newArray supplies typed arrays when vouchers are parcelled as arrays.
	     */
	    public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
	    	 
	        @Override
	        public Voucher createFromParcel(Parcel parcel) {
	            return new Voucher(parcel);
	        }
	 
	        @Override
	        public Voucher[] newArray(int size) {
	            return new Voucher[size];
	        }
	    };

	

	    /**
	     * Reads must mirror writeToParcel exactly. readValue returns the boxed Integer, or null,
	     * as writeValue recorded it, and readString restores nulls as well. Swapping two reads of
	     * the same kind would not throw but would put values in the wrong fields.
	     */
	    protected Voucher(Parcel in) {
	        this.createdBy = ((Integer) in.readValue((Integer.class.getClassLoader())));
	        this.createdDatetime = in.readString();
	        this.modifiedBy = ((Integer) in.readValue((Integer.class.getClassLoader())));
	        this.modifiedDatetime = in.readString();
	        this.version = ((Integer) in.readValue((Integer.class.getClassLoader())));
	        this.voucherId = ((Integer) in.readValue((Integer.class.getClassLoader())));
	        this.voucherPackId = ((Integer) in.readValue((Integer.class.getClassLoader())));
	        this.serialNumber = in.readString();
	        this.phoneNumber = in.readString();
	        this.voucherStatusId = ((Integer) in.readValue((Integer.class.getClassLoader())));
	        this.isBlocked = in.readString();
	        this.isGifted = in.readString();
	        this.voucherPin = in.readString();
	        // The VoucherPacks class loader lets the Parcel find that class and its CREATOR when
	        // another component reads the data.
	        this.voucherPack = ((VoucherPacks) in.readParcelable(VoucherPacks.class.getClassLoader()));
	    }

		/**
		 * @return the voucherId
		 */
		public Integer getVoucherId() {
			return voucherId;
		}

		/**
		 * @param voucherId the voucherId to set
		 */
		public void setVoucherId(Integer voucherId) {
			this.voucherId = voucherId;
		}
		
		public String getVoucherPin() {
			return voucherPin;
		}

		public VoucherPacks getVoucherPack(){
			return voucherPack;
		}



	    @Override
	    public int describeContents() {
	    	// Zero means the parcelled data contains no file descriptors.
	    	return 0;
	    }
	    
	    /**
	     * Lists every field, voucherPack through its own toString; null fields print as the word
	     * null.
	     */
	    @Override
	    public String toString() {
	        return "Voucher{" +
	                "createdBy=" + createdBy +
	                ", createdDatetime='" + createdDatetime + '\'' +
	                ", modifiedBy=" + modifiedBy +
	                ", modifiedDatetime='" + modifiedDatetime + '\'' +
	                ", version=" + version +
	                ", voucherId=" + voucherId +
	                ", voucherPackId=" + voucherPackId +
	                ", serialNumber='" + serialNumber + '\'' +
	                ", phoneNumber='" + phoneNumber + '\'' +
	                ", voucherStatusId=" + voucherStatusId +
	                ", isBlocked='" + isBlocked + '\'' +
	                ", isGifted='" + isGifted + '\'' +
	                ", voucherPin='" + voucherPin + '\'' +
	                ", voucherPack=" + voucherPack +
	                '}';
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        // writeValue is used for the Integer fields because it records null, which writeInt on
	        // an unboxed value could not.
	        dest.writeValue(createdBy);
	        dest.writeString(createdDatetime);
	        dest.writeValue(modifiedBy);
	        dest.writeString(modifiedDatetime);
	        dest.writeValue(version);
	        dest.writeValue(voucherId);
	        dest.writeValue(voucherPackId);
	        dest.writeString(serialNumber);
	        dest.writeString((this.phoneNumber));
	        dest.writeValue(voucherStatusId);
	        dest.writeString(isBlocked);
	        dest.writeString(isGifted);
	        dest.writeString(voucherPin);
	        // The flags are passed on so that VoucherPacks writes itself under the same flags as
	        // this object.
	        dest.writeParcelable(voucherPack, flags);
	    }
	}
