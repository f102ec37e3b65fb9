/*
 * Binds a list of Event objects to row_event rows of a ListView, keeping each row's looked-up
 * child views in a ViewHolder stored in the row's tag so recycled rows skip findViewById. getView
 * fills the image, title, outlet name, distance and date range for the event at the given
 * position. Where a value is missing, the matching view is cleared or hidden, so a recycled row
 * never keeps text or an image from the event it showed before. Images are fetched through the
 * Volley ImageLoader into a NetworkImageView.
 */
package lk.ideahub.dapp.module.event;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.atlinkcom.mydeals.R;

import java.util.ArrayList;
import java.util.List;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.common.LocationHelper;
import lk.ideahub.dapp.module.bean.event.Event;
import lk.ideahub.dapp.module.bean.event.EventImage;
import lk.ideahub.dapp.module.bean.event.EventLocation;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.model.GpsLocation;

public class EventListAdapter extends BaseAdapter {
	
	public static final String TAG = EventListAdapter.class.getSimpleName();
	private FontHelper helper = new FontHelper();
	
	private Activity activity;
	private ArrayList<Event> events;
	private ImageLoader imageLoader;
	private LayoutInflater inflater = null;
	private GpsLocation session;
	
	//constructors
	public EventListAdapter(Activity cxt, ArrayList<Event> evnts, ImageLoader imageLdr) {
		activity = cxt;
		events = evnts;
		imageLoader = imageLdr;
		inflater =  (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Location is read once, when the adapter is built.
		session = LocationHelper.getLocation(cxt);
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows rather than failing.
		return events != null ? events.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Event, so callers must index the event list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_event, null);
            holder = new ViewHolder();
			holder.image = (NetworkImageView) convertView.findViewById(R.id.image_event);
			holder.caption = (TextView) convertView.findViewById(R.id.tv_caption);
			holder.outletName = (TextView) convertView.findViewById(R.id.tv_outletName);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.datetime = (TextView) convertView.findViewById(R.id.textViewDatetime);
			// The typeface is applied only when a row is first inflated; recycled rows keep it.
			DappUtils.applyTypeface(convertView, helper.getTypeface(activity));
            convertView.setTag(holder);
        } else { 
            holder=(ViewHolder)convertView.getTag(); 
        } 
		
		Event event = events.get(position);
		
		//Set Image
		List<EventImage> imagePaths = event.getEventImageList();
		if (imagePaths != null && imagePaths.size() > 0) {
			// Takes the last image in the list; with three images, index 2 is shown.
			EventImage image = imagePaths.get(imagePaths.size()-1);
			// The event's UUID is passed as the base argument for building the URL.
			String imageUrl = DappUtils.buildUploadImageUrlLogged(event.getUuid(), image.getImage());
			try {
				holder.image.setImageUrl(imageUrl, imageLoader);
			} catch (Exception e) {
				Log.e(TAG, "event image loading error ", e);
			}
			
		}
		
		// A null URL clears the image a recycled row may still hold from an earlier event.
		if (imagePaths == null || imagePaths.isEmpty()) {
			holder.image.setImageUrl(null, imageLoader);
		}
		
		// Title
		holder.caption.setText(DappUtils.fixUtf8Encoding(event.getName()));
		
		//Outlet
		EventLocation eventLoc = event.getEventLocation();
		if(eventLoc != null) {
			String outletName = eventLoc.getName();
			holder.outletName.setText(DappUtils.fixUtf8Encoding(outletName));
		} else {
			// Blanked explicitly so a recycled row does not keep the previous outlet name.
			holder.outletName.setText("");
		}
		
		//Distance
		try {
			int distance = event.getDistance();
			// Zero or negative distances hide the label; INVISIBLE keeps its space so the row
			// layout does not shift.
			if (distance > 0) {
				String formatedDistance = DappUtils.formatDistance(String.valueOf(distance));
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(formatedDistance);
			} else {
				holder.distance.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			// Any failure while formatting also hides the label rather than showing stale text.
			Log.e(TAG, "error on calculating distance to event", e);
			holder.distance.setVisibility(View.INVISIBLE);
		}
		
		// datetime; the view is hidden when there is none.
		String datetime = DappUtils.formatEventDateRange(event);
		if (DappUtils.isNotEmpty(datetime)) {
			holder.datetime.setText(datetime);
			holder.datetime.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, not GONE, so rows with and without dates keep the same height.
			holder.datetime.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	
	/**
	 * One holder per inflated row, reached through the row's tag on reuse.
	 */
	public static class ViewHolder {
		private NetworkImageView image;
		private TextView caption;
		private TextView outletName;
		private TextView distance;
		private TextView datetime;
		
	}


}
