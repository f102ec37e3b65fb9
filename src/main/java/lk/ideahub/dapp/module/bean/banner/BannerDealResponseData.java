/*
 * Holds a banner reply's status, message and the Deal the banner points to, bound by Gson to
 * status, message and bannerReference.
 */
package lk.ideahub.dapp.module.bean.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lk.ideahub.dapp.module.bean.Deal;

public class BannerDealResponseData {

	@Expose
	@SerializedName("status")
	private String status;

	@Expose
	@SerializedName("message")
	private String message;

	@Expose
	@SerializedName("bannerReference")
	private Deal bannerReference;

	public String getStatus() {
		return status;
	}


	public Deal getBannerReference() {
		return bannerReference;
	}

	/**
	 * The text labels bannerReference as deal and prints it with Deal's own toString.
	 */
	@Override
	public String toString() {
		return "BannerDealResponseData{" +
				"status='" + status + '\'' +
				", message='" + message + '\'' +
				", deal=" + bannerReference +
				'}';
	}
}
