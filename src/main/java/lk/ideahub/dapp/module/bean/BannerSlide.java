/*
 * Read-only holder for one banner slide parsed from JSON: an image reference plus a reference type
 * id and a reference id, all kept as strings.
 */
package lk.ideahub.dapp.module.bean;

import com.google.gson.annotations.SerializedName;

public class BannerSlide {
	
	@SerializedName("bannerSlideReferenceTypeId")
	private String bannerSlideReferenceTypeId;
	
	@SerializedName("referenceId")
	private String referenceId;
	
	@SerializedName("image")
	private String image;

	public String getImage() {
		return image;
	}

	public String getBannerSlideReferenceTypeId() {
		return bannerSlideReferenceTypeId;
	}

	public String getReferenceId() {
		return referenceId;
	}
	
}
