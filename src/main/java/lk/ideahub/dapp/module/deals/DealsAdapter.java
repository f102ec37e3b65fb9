/*
 * Binds Deal objects to rows built from row_deals, showing a caption, merchant name, distance, one
 * image, a like count and a "new" tag. Row views are recycled through a ViewHolder kept in each
 * row's tag. For that reason every field is reset or has its visibility set on each bind, so a
 * recycled row shows nothing from its previous deal. Each field is filled in its own try block, so
 * one failure is logged and the rest of the row is still filled. getItem and getItemId return the
 * position; DealsOnPush relies on that to map a clicked id back to an index in its list.
 */
package lk.ideahub.dapp.module.deals;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.atlinkcom.mydeals.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.common.DateUtils;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.DealImage;
import lk.ideahub.dapp.module.bean.Merchant;
import lk.ideahub.framework.android.common.Logger;

public class DealsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Deal> deals;
    /**
     * Set by the constructor from the adapter's own activity.
     */
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public static class ViewHolder {
        private TextView caption;
        private TextView outletName;
        private TextView distance;
        private ImageView dealImage;
        private ImageView likeIcon;
        private TextView likeCount;
        private TextView newDealTag;
    }

    public DealsAdapter(Activity a, ArrayList<Deal> filteredDeals, ImageLoader imageLoader) {
        activity = a;
        // Keeps the caller's list, the same one DealsOnPush indexes with the click id, so both
        // always see the same order.
        deals = filteredDeals;
        this.imageLoader = imageLoader;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return deals.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row position, which lets DealsOnPush cast the clicked id straight to
        // an index into its deals list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder viewHolder = null;

        if (convertView == null) {

            // Inflated with a null root, so the layout_* attributes on row_deals' root element are
            // ignored.
            row = inflater.inflate(R.layout.row_deals, null);

            viewHolder = new ViewHolder();
            viewHolder.caption = (TextView) row.findViewById(R.id.tv_caption);
            viewHolder.outletName = (TextView) row.findViewById(R.id.tv_outletName);
            viewHolder.distance = (TextView) row.findViewById(R.id.tv_distance);
            viewHolder.dealImage = (ImageView) row.findViewById(R.id.img_deal);

            viewHolder.likeIcon = (ImageView) row.findViewById(R.id.img_like_count);
            viewHolder.likeCount = (TextView) row.findViewById(R.id.tv_like_count);

            viewHolder.newDealTag = (TextView) row.findViewById(R.id.img_new_deal_tag);

            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        ImageView imageView = viewHolder.dealImage;
        // Reset first so a recycled row never keeps the previous deal's picture while the new load
        // runs or if no image is found.
        imageView.setImageResource(R.drawable.img_default);

        Deal deal = deals.get(position);

        try {

            ArrayList<DealImage> imageArrayList = new ArrayList<DealImage>();

            ArrayList<DealImage> tempImageArrayList = deal.getDealImageList();

            // The image list is preferred; the single dealImage string is used only when the list
            // is null or empty.
            if (tempImageArrayList != null && tempImageArrayList.size() > 0) {
                imageArrayList.addAll(tempImageArrayList);
            } else {

                String dealImageString = deal.getDealImage();

                if (dealImageString != null && !dealImageString.isEmpty()) {
                    DealImage dealImage = new DealImage();
                    // A dealId that is not numeric makes parseInt throw; the outer catch logs it
                    // and the row keeps the placeholder image.
                    dealImage.setDealId(Integer.parseInt(deal.getDealId()));
                    dealImage.setImage(deal.getDealImage());
                    imageArrayList.add(dealImage);
                }

            }


            if (imageArrayList.size() > 0) {

                Logger.log("I", "Image array size: " + imageArrayList.size());

                // Only the last image is shown: with three images, index 2 is used.
                DealImage dealImage = imageArrayList.get(imageArrayList.size() - 1);

                if (dealImage != null) {

                    String imageName = dealImage.getImage();

                    // The URL is built from the deal's uuid together with the image name.
                    String imageUrl = DappUtils.buildUploadImageUrlLogged(deal.getUuid(), imageName);

                    try {
                        ((com.koushikdutta.ion.builder.Builders.IV.F<?>) Ion.with(imageView)
                                .placeholder(R.drawable.img_default))
                                .load(imageUrl);

                    } catch (Exception e) {
                        Logger.log("I", "Setting image in adapter fails " + e.toString());
                    }

                }

            }

        } catch (Exception e) {
            Logger.log("I", "Get image error " + e.toString());
        }


        try {

            // Cleared first so that a null caption leaves the label blank instead of showing a
            // recycled row's text.
            viewHolder.caption.setText("");
            String caption = deal.getCaption();
            if (caption != null) {
                viewHolder.caption.setText(DappUtils.fixUtf8Encoding(caption));
            }

        } catch (Exception e) {
            Logger.log("I", "Get deal caption error " + e.toString());
        }

        try {

            // Same reset as for the caption; the name is shown only when both merchant and name
            // are non-null.
            viewHolder.outletName.setText("");
            Merchant merchant = deal.getMerchant();

            if (merchant != null) {

                String merchantName = merchant.getName();

                if (merchantName != null) {
                    viewHolder.outletName.setText(DappUtils.fixUtf8Encoding(merchantName));
                }

            }

        } catch (Exception e) {
            Logger.log("I", "Get deal name error " + e.toString());
        }

        try {

            String likeCount = deal.getLikeCount();
            if (likeCount != null) {

                // A count of "0" or a null count hides both the icon and the count; INVISIBLE
                // keeps their space in the layout. Any other string, e.g. "12", is shown as is.
                if (likeCount.equalsIgnoreCase("0")) {
                    viewHolder.likeCount.setVisibility(View.INVISIBLE);
                    viewHolder.likeIcon.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.likeCount.setVisibility(View.VISIBLE);
                    viewHolder.likeIcon.setVisibility(View.VISIBLE);
                    viewHolder.likeCount.setText(likeCount);
                }
            } else {
                viewHolder.likeCount.setVisibility(View.INVISIBLE);
                viewHolder.likeIcon.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            Logger.log("I", "Get address error " + e.toString());
        }

        try {

            String distanceMtr = deal.getDistance();

            if (distanceMtr != null) {

                // When formatDistance returns null the distance view is removed with GONE, just as
                // for a null distance.
                String distanceTxt = DappUtils.formatDistance(distanceMtr);

                if (distanceTxt != null) {

                    viewHolder.distance.setVisibility(View.VISIBLE);

                    viewHolder.distance.setText(DappUtils.fixUtf8Encoding(distanceTxt));
                } else {
                    viewHolder.distance.setVisibility(View.GONE);
                }

            } else {
                viewHolder.distance.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.log("I", "Deal distance error " + e.toString());
        }


        try {

            // hoursSince returns -1 when there is no usable date, as the branch below handles.
            int hours = DateUtils.hoursSince(deal.getModifiedDatetime());

            if (hours != -1) {

                // Deals modified under 48 hours ago show the new tag: 47 shows it, 48 hides it.
                if (hours < 48L) {
                    viewHolder.newDealTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.newDealTag.setVisibility(View.GONE);
                }

            } else {

                // no date info.
                viewHolder.newDealTag.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            Logger.log("I", "New deal check error " + e.toString());
        }


        return row;

    }

}
