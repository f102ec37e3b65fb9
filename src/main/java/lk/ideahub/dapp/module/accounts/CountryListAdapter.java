/*
 * List adapter that shows one country name per row from a linked list supplied by the caller, and
 * reuses recycled row views through a view holder stored in each view's tag.
 */
package lk.ideahub.dapp.module.accounts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.LinkedList;

import lk.ideahub.dapp.module.bean.Country;
import lk.ideahub.framework.android.common.Logger;

public class CountryListAdapter extends BaseAdapter {


    private Activity activity;
    /**
     * Held by reference, so the caller's changes show after notifyDataSetChanged; get(position) on
     * a linked list walks from the nearer end.
     */
    private LinkedList<Country> countries;
    private String logTag = getClass().getSimpleName();
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;

    public CountryListAdapter(Activity activity,
                              LinkedList<Country> countries) {
        this.activity = activity;
        this.countries = countries;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Country, so callers read the country from their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        private TextView countryName;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered; the holder caches the
        // text view so later binds skip findViewById.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.country_list_row, null);

            holder = new ViewHolder();
            holder.countryName = (TextView) vi.findViewById(R.id.tv_country_name);


            vi.setTag(holder);
        } else {

            holder = (ViewHolder) vi.getTag();
        }

        Country country = countries.get(position);

        // A null entry in the list throws here; the error is logged and the row keeps whatever
        // text it already had.
        try {
            String name = country.getName();


            // A null name clears the text view.
            if (name != null) {
                holder.countryName.setText(name);
            } else {
                holder.countryName.setText("");
            }
        } catch (Exception e) {
            Logger.log("I", logTag + "countryList.getName() error " + e.toString());
        }


        return vi;

    }
}
