/*
 * Supplies the pages of a banner ViewPager from a list of BannerSlide objects. Each page inflates
 * slidingimages_layout and loads the slide's image with Ion. The image URL is built from the base
 * URL and the slide's image name by DappUtils.buildUploadImageUrl, and a placeholder shows until
 * the load finishes. Tapping a page passes its BannerSlide to the OnImageClickListener, if one is
 * set. The page view itself serves as the pager's key object. No pager state is saved or restored.
 */
package lk.ideahub.dapp.module.categories;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.atlinkcom.mydeals.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.BannerSlide;
import lk.ideahub.framework.android.common.Logger;

public class SlidingImageAdapter extends PagerAdapter {


    private ArrayList<BannerSlide> images;
    private LayoutInflater inflater;

    private OnImageClickListener listener;
    private String imageBaseUrl;

    public SlidingImageAdapter(Context context, ArrayList<BannerSlide> images, String imageBaseUrl, OnImageClickListener listener) {
        this.images = images;
        this.imageBaseUrl = imageBaseUrl;
        inflater = LayoutInflater.from(context);
        this.listener = listener;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the page view returned by instantiateItem, so it can be removed from
        // the container directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated without attaching; the view is added to the container explicitly further down.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);
        assert imageLayout != null;
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image1);


        try {

            // Declared final so that the click listener below can capture this slide.
            final BannerSlide bannerSlide = images.get(position);

            String imageName = bannerSlide.getImage();
            String imageUrl = DappUtils.buildUploadImageUrl(imageBaseUrl, imageName);
            // An inner try keeps a failed image load from skipping the click handler setup that
            // follows.
            try {

                ((com.koushikdutta.ion.builder.Builders.IV.F<?>) Ion.with(imageView)
                        .placeholder(R.drawable.img_default))
                        .load(imageUrl);
            } catch (Exception e) {
                Logger.log("I", "Setting image in adapter fails " + e.toString());
            }

            imageLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    // The listener may be null, in which case taps do nothing.
                    if (listener != null) {
                        listener.onImageClick(bannerSlide);
                    }

                }
            });

        } catch (Exception e) {
            // If reading the slide or building the URL throws, the page is still added, but with
            // no image load and no click handler.
            Logger.log("I", "Get image error " + e.toString());
        }

        // Added at index 0 of the container; the pager identifies pages by their key objects, not
        // by child order.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a view matches exactly when it is
        // that object.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null here, with an empty restoreState, means the adapter carries nothing
        // across pager state restoration.
        return null;
    }

    /**
     * Implemented by the pager's owner to receive the BannerSlide of the page that was tapped.
     */
    interface OnImageClickListener {
        void onImageClick(BannerSlide bannerSlide);
    }
}
