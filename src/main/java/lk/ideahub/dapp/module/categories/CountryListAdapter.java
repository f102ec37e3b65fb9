/*
 * Shows a list of MenuLabel entries as country names, one text view per row, built from the
 * country_list_row layout. Row views are recycled through a CountryViewHolder kept in each row's
 * tag. getCount follows the size of the list passed in. getItem and getItemId both return the
 * position, so callers must index the list themselves.
 */
package lk.ideahub.dapp.module.categories;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.LinkedList;

import lk.ideahub.dapp.module.bean.MenuLabel;
import lk.ideahub.framework.android.common.Logger;

public class CountryListAdapter extends BaseAdapter {

    private Activity activity;
    private LinkedList<MenuLabel> countries;
    /**
     * Set by the constructor from this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    private String tag = getClass().getSimpleName();

    public static class CountryViewHolder {
        private TextView countryName;
    }

    public CountryListAdapter(Activity a, LinkedList<MenuLabel> filteredCountries) {
        activity = a;
        // Stores the caller's list reference, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        countries = filteredCountries;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the MenuLabel, so callers look the entry up in their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        CountryViewHolder viewHolder = null;

        // A null convertView means a fresh row is needed; otherwise the holder comes from the
        // recycled row's tag.
        if (convertView == null) {

            // Inflating with a null root ignores the layout_* attributes on the row layout's root
            // element.
            row = inflater.inflate(R.layout.country_list_row, null);

            viewHolder = new CountryViewHolder();
            viewHolder.countryName = (TextView) row.findViewById(R.id.tv_country_name);

            row.setTag(viewHolder);

        } else {
            viewHolder = (CountryViewHolder) row.getTag();
        }

        MenuLabel menuLabel = countries.get(position);

        try {

            String countryName = menuLabel.getName();

            // A null name clears the text view.
            if (countryName != null) {
                viewHolder.countryName.setText(countryName);
            } else {
                viewHolder.countryName.setText("");
            }
        } catch (Exception e) {
            // An exception while reading or setting the name is only logged; the row is still
            // returned, possibly showing stale text.
            Logger.log("I", tag + "countryList.getName() error " + e.toString());
        }

        return row;

    }

}
