/*
 * Feeds a ViewPager with one inflated image page per EventImage, loading each picture through Ion
 * with a placeholder drawable while it downloads. The pager calls instantiateItem to build and
 * attach a page, isViewFromObject to match it back to its key, and destroyItem to detach it; the
 * page view itself serves as the key. Each URL joins the shared base URL with the image's path,
 * and a failure is logged while the page is still added.
 */
package lk.ideahub.dapp.module.event;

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
import lk.ideahub.dapp.module.bean.event.EventImage;
import lk.ideahub.framework.android.common.Logger;

public class EventImagePagerAdapter extends PagerAdapter {

	private ImageLoader imageLoader;
	private String baseUrl;
	private LayoutInflater inflater;
	private ArrayList<EventImage> images;


	public EventImagePagerAdapter(Context context, ArrayList<EventImage> imgs, String baseUrl, ImageLoader imageLoader) {
		// The list is held by reference and must not be null, because getCount reads its size
		// directly.
		this.images = imgs;
		this.imageLoader = imageLoader;
		this.baseUrl = baseUrl;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with attachToRoot false, since the page is attached by the explicit addView
		// below.
		View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);
		assert imageLayout != null;
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image1);
		String imageUrl = null;
		
		try {
			EventImage image = images.get(position);
			imageUrl = DappUtils.buildUploadImageUrlLogged(baseUrl, image.getImage());
			try {
				((com.koushikdutta.ion.builder.Builders.IV.F<?>) Ion.with(imageView).placeholder(R.drawable.img_default)).load(imageUrl);
			} catch (Exception e) {
				Logger.log("I", "Setting image in adapter fails " + e.toString());
			}
			
		} catch (Exception e) {
			Logger.log("I", "Get image error "+e.toString());
		}
		


		// The returned view is the key object the pager later passes to isViewFromObject and
		// destroyItem.
		container.addView(imageLayout, 0);
		return imageLayout;
		
	}
	

	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches only its own view, because instantiateItem returns the view as the key.
		return view.equals(object);
	}
}
