/*
 * Builds history rows that hold two parallel sets of views: plain icons and text, and the "X"
 * variants. Every call first hides all icons and both texts, then shows one icon and one text,
 * chosen from the item type, whether it carries a deal, and its status flag. A true status selects
 * the X variants; false selects the plain ones with black text. PUSH items take their deal
 * directly from the item. GEOFENCE items, and every other type as beacons, go through their
 * ProximityNotification. The delete icon follows a boolean read from the supplied
 * SharedPreferences on each call.
 */
package lk.ideahub.dapp.module.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.ArrayList;

import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.GeofenceNotificationItem;
import lk.ideahub.dapp.module.bean.ProximityNotification;

public class NotificationHistoryAdapter extends BaseAdapter
{
	// variables
	private LayoutInflater inflater = null;

	// pointers
	private ArrayList<NotificationItem> items;
	/**
	 * Read on every getView for the "CheckBox_Value" flag, so changing that preference takes
	 * effect on the next redraw.
	 */
	private SharedPreferences prefs;

	// inner class for view holder pattern
	public static class HistoryViewHolder
	{
		private ImageView dealImage;
		private ImageView msgImage;
		private ImageView dealImageX;
		private ImageView msgImageX;
		private ImageView deleteImage;
		private TextView notificationText;
		private TextView notificationTextX;
	}

	public NotificationHistoryAdapter(final Activity activityArg, ArrayList<NotificationItem> itemsArg, SharedPreferences prefsArg) {

		items = itemsArg;
		prefs = prefsArg;
		inflater = (LayoutInflater) activityArg.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		final HistoryViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.row_notification_history, null);

			holder = new HistoryViewHolder();
			holder.dealImage = (ImageView) vi.findViewById(R.id.img_deal);
			holder.msgImage = (ImageView) vi.findViewById(R.id.img_msg);
			holder.dealImageX = (ImageView) vi.findViewById(R.id.img_deal_x);
			holder.msgImageX = (ImageView) vi.findViewById(R.id.img_msg_x);
			holder.deleteImage = (ImageView) vi.findViewById(R.id.img_delete);
			holder.notificationText = (TextView) vi.findViewById(R.id.tv_notification);
			holder.notificationTextX = (TextView) vi.findViewById(R.id.tv_notification_x);
			vi.setTag(holder);
		} else {
			holder = (HistoryViewHolder) vi.getTag();
		}

		// This reset is required because recycled rows can carry any mix of visible views from
		// their previous item. Icons become GONE while the texts only become INVISIBLE, so the
		// text area keeps its size.
		holder.dealImage.setVisibility(View.GONE);
		holder.dealImageX.setVisibility(View.GONE);
		holder.msgImage.setVisibility(View.GONE);
		holder.msgImageX.setVisibility(View.GONE);
		holder.notificationText.setVisibility(View.INVISIBLE);
		holder.notificationTextX.setVisibility(View.INVISIBLE);

		final NotificationItem item = items.get(position);
		String notificationType = item.getNotificationType();

		// PUSH rows always use the deal caption; there is no message fallback in this branch.
		if ("PUSH".equals(notificationType)) {

			Deal deal = item.getDeal();
			boolean status = item.isStatus();
			String text;

			text = deal.getCaption();
			holder.notificationText.setText(text);
			holder.notificationTextX.setText(text);
			// A true status shows the X deal icon and the X text. The plain text is recoloured
			// gray but stays hidden.
			if (status) {

				holder.dealImageX.setVisibility(View.VISIBLE);
				holder.notificationText.setTextColor(Color.GRAY);
				holder.notificationTextX.setVisibility(View.VISIBLE);
			} else {

				holder.dealImage.setVisibility(View.VISIBLE);
				holder.notificationText.setTextColor(Color.BLACK);
				holder.notificationText.setVisibility(View.VISIBLE);
			}

		} else if ("GEOFENCE".equals(notificationType)) {

			GeofenceNotificationItem geoNotification = item.getGeofence();
			ProximityNotification pNotification = geoNotification.getNotification();
			final Deal deal = pNotification.getDeal();
			boolean status = item.isStatus();
			String text;

			if (deal == null) {

				// Reads the same message as pNotification.getMessage(), going through the geofence
				// wrapper again.
				text = geoNotification.getNotification().getMessage();
				holder.notificationText.setText(text);
				holder.notificationTextX.setText(text);

				// For a message item with status true, only the X icon and X text are shown, and
				// the plain text colour is left as it was.
				if (status) {

					holder.msgImageX.setVisibility(View.VISIBLE);
					holder.notificationTextX.setVisibility(View.VISIBLE);
				} else {

					holder.msgImage.setVisibility(View.VISIBLE);
					holder.notificationText.setTextColor(Color.BLACK);
					holder.notificationText.setVisibility(View.VISIBLE);
				}

			} else {

				text = deal.getCaption();
				holder.notificationText.setText(text);
				holder.notificationTextX.setText(text);

				if (status) {

					holder.dealImageX.setVisibility(View.VISIBLE);
					holder.notificationText.setTextColor(Color.GRAY);
					holder.notificationTextX.setVisibility(View.VISIBLE);
				} else {

					holder.dealImage.setVisibility(View.VISIBLE);
					holder.notificationText.setTextColor(Color.BLACK);
					holder.notificationText.setVisibility(View.VISIBLE);
				}
			}

		} else {

			// Any type other than PUSH or GEOFENCE reaches this branch, so such items are expected
			// to carry a beacon.
			lk.ideahub.dapp.module.bean.BeaconNotification bNotification = item.getBeacon();
			ProximityNotification pNotification = bNotification.getNotification();
			final Deal deal = pNotification.getDeal();
			boolean status = item.isStatus();
			String text;

			if (deal == null) {

				text = pNotification.getMessage();
				holder.notificationText.setText(text);
				holder.notificationTextX.setText(text);

				if (status) {

					holder.msgImageX.setVisibility(View.VISIBLE);
					holder.notificationTextX.setVisibility(View.VISIBLE);
				} else {

					holder.msgImage.setVisibility(View.VISIBLE);
					holder.notificationText.setTextColor(Color.BLACK);
					holder.notificationText.setVisibility(View.VISIBLE);
				}

			} else {

				text = deal.getCaption();
				holder.notificationText.setText(text);
				holder.notificationTextX.setText(text);

				if (status) {

					holder.dealImageX.setVisibility(View.VISIBLE);
					holder.notificationText.setTextColor(Color.GRAY);
					holder.notificationTextX.setVisibility(View.VISIBLE);
				} else {

					holder.dealImage.setVisibility(View.VISIBLE);
					holder.notificationText.setTextColor(Color.BLACK);
					holder.notificationText.setVisibility(View.VISIBLE);
				}
			}
		}

		// Defaults to false when the key is absent, so the delete icon stays hidden until the
		// preference is written.
		Boolean checkBoxStatus = prefs.getBoolean("CheckBox_Value", false);

		if (checkBoxStatus) {

			holder.deleteImage.setVisibility(View.VISIBLE);
		} else {

			// INVISIBLE rather than GONE keeps the row's layout the same whether or not delete
			// mode is on.
			holder.deleteImage.setVisibility(View.INVISIBLE);
		}

		return vi;
	}
}
