/*
 * Mutable holder for a device's registration details, which Gson reads or writes under the keys
 * named in the annotations. Every field is a String, ids included, so Gson writes the ids as JSON
 * strings, not numbers.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistration {
	
	@SerializedName("uid")
	private String uid;

	@SerializedName("registrationToken")
	private String registrationToken;

	/**
	 * Status and OS type are stored as id strings; this class gives their values no meaning and
	 * does not check them.
	 */
	@SerializedName("customerDeviceStatusId")
	private String customerDeviceStatusId;

	@SerializedName("customerDeviceOsTypeId")
	private String customerDeviceOsTypeId;

	/**
	 * customerId links the registration to a customer; callers set it with the other fields before
	 * the object is serialized.
	 */
	@SerializedName("customerId")
	private String customerId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRegistrationToken() {
		return registrationToken;
	}

	public void setRegistrationToken(String registrationToken) {
		this.registrationToken = registrationToken;
	}

	public String getCustomerDeviceStatusId() {
		return customerDeviceStatusId;
	}

	public void setCustomerDeviceStatusId(String customerDeviceStatusId) {
		this.customerDeviceStatusId = customerDeviceStatusId;
	}

	public String getCustomerDeviceOsTypeId() {
		return customerDeviceOsTypeId;
	}

	public void setCustomerDeviceOsTypeId(String customerDeviceOsTypeId) {
		this.customerDeviceOsTypeId = customerDeviceOsTypeId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	

}
