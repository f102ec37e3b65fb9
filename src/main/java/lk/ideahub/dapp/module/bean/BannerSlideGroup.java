/*
 * Gson target pairing a uuid with the BannerSlide entries under "bannerSlideList"; the list is
 * null when that key is absent, and the getter returns the stored list itself.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BannerSlideGroup {

	@SerializedName(value="uuid")
	private String uuid;
	
	@SerializedName(value="bannerSlideList")
	private ArrayList<BannerSlide> bannerSlideList;
	
	public ArrayList<BannerSlide> getBannerSlideList() {
		return bannerSlideList;
	}

	public String getUuid() {
		return uuid;
	}


	
	
}
