/*
 * Binds CategoryItem objects to rows inflated from a caller-supplied layout, filling a name label,
 * an image and a count label. Each row's views are looked up once and kept in a ViewHolder stored
 * as the row's tag, so recycled rows skip the lookups. Every bind sets the font on both labels
 * through FontHelper, then writes each field inside its own try block. That way a failure in one
 * field is logged and the remaining fields are still filled.
 */
package lk.ideahub.dapp.module.categories;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.ArrayList;

import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.Logger;

public class CategoryListAdapter extends ArrayAdapter<CategoryItem> {

    Context context;
    int layoutId;
    ArrayList<CategoryItem> items = new ArrayList<>();
    private FontHelper fontProvider;

    public CategoryListAdapter(Context context, int textViewResourceId, ArrayList<CategoryItem> objects) {
        super(context, textViewResourceId, objects);

        this.layoutId = textViewResourceId;
        this.context = context;
        // Keeps the same list that was handed to the superclass, so position indexes from the
        // framework match items.get(position).
        this.items = objects;
        fontProvider = new FontHelper();
    }


    private class ViewHolder {
        private TextView label;
        private ImageView image;
        private TextView count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View row = convertView;
        ViewHolder viewHolder = null;

        if (row == null) {

            // The cast requires the adapter to have been built with an Activity context; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            
            // Passing the parent with attachToRoot false keeps the row's root layout params while
            // leaving it to the ListView to attach the row.
            row = inflater.inflate(layoutId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) row.findViewById(R.id.item_text);
            viewHolder.image = (ImageView) row.findViewById(R.id.item_image);
            viewHolder.count = (TextView) row.findViewById(R.id.item_count);
            // The holder saved as the tag is what the else branch reads back when this row is
            // recycled.
            row.setTag(viewHolder);
            
        } else {
            
            viewHolder = (ViewHolder) row.getTag();
        
        }
        
        // The typeface is reapplied on every bind, not only when the row is first created, so
        // recycled rows get it as well.
        viewHolder.label.setTypeface(fontProvider.getTypeface(getContext()));
        viewHolder.count.setTypeface(fontProvider.getTypeface(getContext()));
        
        CategoryItem menuItem = items.get(position);

        try {
            viewHolder.label.setText(menuItem.getName());
        } catch (Exception e) {
            Logger.log("I", "Error " + e);
        }

        try {
            viewHolder.image.setImageBitmap(menuItem.getImage());
        } catch (Exception e) {
            Logger.log("I", "Error " + e);
        }
        
        try {
            int category_count = menuItem.getCount();
            // Counts above 999 are capped in the label: 1500 shows "999+", while 999 shows "999".
            if(category_count > 999){
            	viewHolder.count.setText("999+");
            }else{
            	viewHolder.count.setText(String.valueOf(category_count));
            }
            
        } catch (Exception e) {
            Logger.log("I", "Error " + e);
        }

        return row;

    }
}
