/*
 * Binds a list of Voucher objects to rows of the row_deals layout for a list view. getView either
 * reuses a recycled row through the ViewHolder stored in its tag or inflates a new row and caches
 * its child views. It then fills the row in a fixed order: the gift badge from isGifted, the Ion
 * image from the voucher's pack, the caption and the merchant name. Finally it hides the like,
 * distance and new-deal widgets. Each step after the gift badge has its own try/catch that only
 * logs, so a failing field still lets the row be returned.
 */
package lk.ideahub.dapp.module.voucher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.Merchant;
import lk.ideahub.dapp.module.bean.Voucher;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.framework.android.common.Logger;

/** Class for row_deals list view adapter
 * */
public class VoucherAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Voucher> vouchers = null;
	/**
	 * Per adapter, taken from the constructor's activity.
	 */
	private LayoutInflater inflater = null;
	private static final String TAG = VoucherAdapter.class.getSimpleName();


	/**
	 * Keeps the caller's list by reference, so getCount and getView always read its current
	 * contents; the inflater is looked up once here and reused for every new row.
	 */
	public VoucherAdapter(Activity a, ArrayList<Voucher> vouchers) {
		activity = a;
		this.vouchers = vouchers;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return vouchers.size();
	}

	/**
	 * Returns the boxed position rather than the Voucher, so callers must index the list
	 * themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * The id is just the position, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		ViewHolder holder;

		// A null convertView means there is no recycled row to reuse; inflating with a null parent
		// drops the root layout params of row_deals.
		if (vi == null) {
			vi = inflater.inflate(R.layout.row_deals, null);

			holder = new ViewHolder();
			holder.caption = (TextView) vi.findViewById(R.id.tv_caption);
			holder.outletName = (TextView) vi.findViewById(R.id.tv_outletName);
			holder.distance = (TextView) vi.findViewById(R.id.tv_distance);
			holder.image = (ImageView) vi.findViewById(R.id.img_deal);
			holder.likeIcon = (ImageView) vi.findViewById(R.id.img_like_count);
			holder.likeCount = (TextView) vi.findViewById(R.id.tv_like_count);
			holder.newDealTag = (TextView) vi.findViewById(R.id.img_new_deal_tag);
			holder.giftRoot = vi.findViewById(R.id.gift_root);
			holder.giftText = (TextView) vi.findViewById(R.id.textViewGift);
			// Storing the holder in the tag lets later reuse skip every findViewById call.
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		ImageView img = holder.image;

		final Voucher voucher = vouchers.get(position);
        VoucherPacks pack = voucher.voucherPack;

        // isGifted must be non-null, since this check sits outside any try block; "N" shows a
        // green GIFT badge, "Y" shows a red GIFTED badge, and any other value hides the badge.
        if(voucher.isGifted.equalsIgnoreCase("N")){
            holder.giftRoot.setVisibility(View.VISIBLE);
            holder.giftRoot.setBackgroundColor(Color.GREEN);
            holder.giftText.setText("GIFT");
        }else if(voucher.isGifted.equalsIgnoreCase("Y")){
            holder.giftRoot.setVisibility(View.VISIBLE);
            holder.giftRoot.setBackgroundColor(Color.RED);
            holder.giftText.setText("GIFTED");
        }else{
            // INVISIBLE rather than GONE, so the badge still takes its space and the row layout
            // does not shift.
            holder.giftRoot.setVisibility(View.INVISIBLE);
        }

		// Set image
		try {
            // The outer catch covers failures while building the URL; the inner one covers
            // failures in Ion itself, and both only log.
            String imageUrl = DappUtils.buildVoucherImageUrl(pack);
            Log.d(TAG, "imageUrl: " + imageUrl);
			try {
				// The default drawable shows until the load finishes, so a reused row does not
				// keep showing the previous image.
				Ion.with(img).placeholder(R.drawable.img_default).load(
						imageUrl);
			} catch (Exception e) {
				Logger.log("I", "Setting image in adapter fails " + e.toString());
			}

		} catch (Exception ex) {
			Logger.log("I", "Get image error " + ex.toString());
		}

		// Set caption
		try {

            // If voucherPack is null, this throws; the catch below logs it and the caption stays
            // cleared.
            holder.caption.setText("");
            String capStr = pack.getName();
			if (capStr != null) {
				holder.caption.setText(DappUtils.fixUtf8Encoding(capStr));
			}
		} catch (Exception ee) {
			Logger.log("I", "Get deal caption error " + ee.toString());
		}

		// Set outlet name
		try {
            // Missing merchant or merchant name leaves the outlet text cleared.
            holder.outletName.setText("");
            Merchant merchant = pack.getMerchant();
            if(merchant != null) {
                String merchantName = merchant.getName();
                if (merchantName != null) {
                    holder.outletName.setText(DappUtils.fixUtf8Encoding(merchantName));
                }
            }
		} catch (Exception ee) {
			Logger.log("I", "Get deal name error " + ee.toString());
		}

		// Like icon and count are hidden on every row regardless of data.
		try {

			// Hide like and count
			holder.likeCount.setVisibility(View.INVISIBLE);
			holder.likeIcon.setVisibility(View.INVISIBLE);			

		} catch (Exception ee) {
			Logger.log("I", "Get address error " + ee.toString());
		}

		// Set distance
		try {

			// Hide distance
			holder.distance.setVisibility(View.GONE);

		} catch (Exception ee) {
			Logger.log("I", "Deal distance error " + ee.toString());
		}
		
		// Is New Check
		
		try {

			// Hide new deal tag
			holder.newDealTag.setVisibility(View.GONE);

		} catch (Exception ee) {
			Logger.log("I", "New deal check error " + ee.toString());
		}
		

		return vi;
	}

	
	/**
	 * Caches the row's child views; one instance is created per inflated row and travels with that
	 * row through its tag.
	 */
	private static class ViewHolder {
		private TextView caption;
		private TextView outletName;
		private TextView distance;
		private ImageView image;
		private ImageView likeIcon;
		private TextView likeCount;
		private TextView newDealTag;
        private View giftRoot;
        private TextView giftText;
	}
}
