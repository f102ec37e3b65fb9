/*
 * Binds a list of VoucherPacks to row_deals rows, using the same view-recycling pattern as the
 * voucher list. For each position it loads the pack image with Ion and sets the caption from the
 * pack name and the outlet text from the merchant name. It then hides the like widgets, the
 * distance and the gift area. Unlike the voucher list, it has no gift state to show and never
 * touches the new-deal tag. Each step is wrapped in a try/catch that only logs, so one failing
 * field still returns a usable row.
 */
package lk.ideahub.dapp.module.voucher;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.Merchant;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.framework.android.common.Logger;

/**
 * Class for row_deals list view adapter
 */
public class VoucherPacksAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<VoucherPacks> packs = null;
    /**
     * Set by the constructor from this adapter's own activity.
     */
    private LayoutInflater inflater = null;


    /**
     * Holds the caller's list by reference; the inflater is fetched once from the activity and
     * reused for every newly inflated row.
     */
    public VoucherPacksAdapter(Activity a, ArrayList<VoucherPacks> packs) {
        activity = a;
        this.packs = packs;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return packs.size();
    }

    /**
     * Returns the boxed position, not the pack; callers index packs themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        ViewHolder holder;

        // Only a null convertView triggers inflation and the lookup of the child views.
        if (vi == null) {
            vi = inflater.inflate(R.layout.row_deals, null);

            holder = new ViewHolder();
            holder.caption = (TextView) vi.findViewById(R.id.tv_caption);
            holder.outletName = (TextView) vi.findViewById(R.id.tv_outletName);
            holder.distance = (TextView) vi.findViewById(R.id.tv_distance);
            holder.image = (ImageView) vi.findViewById(R.id.img_deal);
            holder.likeIcon = (ImageView) vi.findViewById(R.id.img_like_count);
            holder.likeCount = (TextView) vi.findViewById(R.id.tv_like_count);
            // The cast runs outside any try, so gift_root in row_deals must be a RelativeLayout or
            // getView throws.
            holder.giftRoot = (RelativeLayout) vi.findViewById(R.id.gift_root);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        ImageView img = holder.image;

        // A null entry in the list makes every step below throw and log, leaving the caption and
        // outlet cleared.
        final VoucherPacks pack = packs.get(position);

        // Set image
        try {
            String imageUrl = DappUtils.buildVoucherImageUrl(pack);
            try {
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
            // Clearing first matters for recycled rows, because a null name would otherwise leave
            // the previous pack's caption.
            holder.caption.setText("");
            final String capStr = pack.getName();
            if (capStr != null) {
                holder.caption.setText(DappUtils.fixUtf8Encoding(capStr));
            }
        } catch (Exception ee) {
            Logger.log("I", "Get deal caption error " + ee.toString());
        }

        // Set outlet name
        try {
            holder.outletName.setText("");
            // The outlet text stays empty when the merchant or its name is null.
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

        // GONE removes the gift area from the layout entirely, whereas the voucher list keeps its
        // space with INVISIBLE.
        try {

            // Hide gift tag
            holder.giftRoot.setVisibility(View.GONE);

        } catch (Exception ee) {
            Logger.log("I", "Is gifted error " + ee.toString());
        }


        return vi;
    }


    /**
     * Holds the child views of one row, minus the new-deal tag and gift text, which this adapter
     * does not use.
     */
    private static class ViewHolder {
        private TextView caption;
        private TextView outletName;
        private TextView distance;
        private ImageView image;
        private ImageView likeIcon;
        private TextView likeCount;
        private RelativeLayout giftRoot;
    }
}
