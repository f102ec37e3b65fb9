/*
 * Supplies the pages of an image carousel to a ViewPager. Each page inflates a layout, has Ion
 * load into it the image URL built from the base URL and the image's name, showing a placeholder
 * until then, and is added to the pager's container. Pages are matched to their views by identity
 * and removed when destroyed, and no pager state is saved or restored.
 */
package lk.ideahub.dapp.module.deals.details;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.atlinkcom.mydeals.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.DealImage;
import lk.ideahub.framework.android.common.Logger;

public class DealImagePagerAdapter extends PagerAdapter {

	private ArrayList<DealImage> dealImages;

	private ImageLoader imageLoader;

	private String imageBaseUrl;

	private LayoutInflater inflater;

	public DealImagePagerAdapter(Context context, ArrayList<DealImage> dealImages, String imageBaseUrl, ImageLoader imageLoader) {
		this.dealImages = dealImages;
		this.imageLoader = imageLoader;
		this.imageBaseUrl = imageBaseUrl;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dealImages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the view is added to the container explicitly further
		// down.
		View itemView = inflater.inflate(R.layout.slidingimages_layout, container, false);
		assert itemView != null;
		ImageView imageView = (ImageView) itemView.findViewById(R.id.image1);

		// The outer catch covers a bad position or a failed URL build, and the inner one covers
		// Ion; either way the page is still added, showing the layout without the loaded image.
		try {
			DealImage dealImage = dealImages.get(position);
			String imageUrl = DappUtils.buildUploadImageUrlLogged(imageBaseUrl, dealImage.getImage());
			
			try{
    			Ion.with(imageView)
    					.placeholder(R.drawable.img_default)
    					.load(imageUrl);
			}
			catch(Exception e){
				Logger.log("I", "Setting image in adapter fails "+e.toString());
			}

		} catch (Exception e) {
			Logger.log("I", "Get image error "+e.toString());
		}

		container.addView(itemView, 0);
		return itemView;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key the pager holds and the view
		// are the same object.
		return view.equals(object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means nothing is saved, and restoreState above ignores whatever it is
		// given.
		return null;
	}
}
