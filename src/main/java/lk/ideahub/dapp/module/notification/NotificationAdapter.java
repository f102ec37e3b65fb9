/*
 * Builds list rows for notification items. Each row is inflated once, and its child views are
 * cached in a holder stored as the view's tag, so recycled rows skip the lookups. GEOFENCE and
 * BEACON items are both unwrapped to a ProximityNotification. Without a deal, the row shows the
 * message text and the message icon; with a deal, it shows the deal caption and the deal icon.
 * Items of any other type are only logged, and the row's views are not updated.
 */
package lk.ideahub.dapp.module.notification;

import android.app.Activity;
import android.content.Context;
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
import lk.ideahub.framework.android.common.Logger;

public class NotificationAdapter extends BaseAdapter
{
	// variables
	private LayoutInflater inflater = null;

	// pointers
	private ArrayList<NotificationItem> items;

	// inner class for view holder pattern
	public static class NotificationViewHolder
	{
		private ImageView dealImage;
		private ImageView msgImage;
		private TextView notificationText;
	}

	public NotificationAdapter(final Activity activityArg, ArrayList<NotificationItem> itemsArg) {

		items = itemsArg;
		inflater = (LayoutInflater) activityArg.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position index rather than the NotificationItem, so callers must look items up
	 * in their own list.
	 */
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
		final NotificationViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.row_notification, null);

			holder = new NotificationViewHolder();
			holder.dealImage = (ImageView) vi.findViewById(R.id.img_deal);
			holder.msgImage = (ImageView) vi.findViewById(R.id.img_msg);
			holder.notificationText = (TextView) vi.findViewById(R.id.tv_notification);
			// Storing the holder as the tag lets the branch below retrieve it when this view comes
			// back as convertView.
			vi.setTag(holder);
		} else {
			holder = (NotificationViewHolder) vi.getTag();
		}

		final NotificationItem item = items.get(position);
		String notificationType = item.getNotificationType();

		if ("GEOFENCE".equals(notificationType)) {

			GeofenceNotificationItem geoNotification = item.getGeofence();
			ProximityNotification pNotification = geoNotification.getNotification();
			final Deal deal = pNotification.getDeal();
			String text;

			if (deal == null) {

				text = pNotification.getMessage();
				holder.notificationText.setText(text);
				// Both icons are set on every call because a recycled row may still show the other
				// icon. INVISIBLE keeps the hidden icon's space, so the text does not shift
				// between the two cases.
				holder.msgImage.setVisibility(View.VISIBLE);
				holder.dealImage.setVisibility(View.INVISIBLE);

			} else {

				text = deal.getCaption();
				holder.notificationText.setText(text);
				holder.msgImage.setVisibility(View.INVISIBLE);
				holder.dealImage.setVisibility(View.VISIBLE);
			}

		} else if ("BEACON".equals(notificationType)) {

			lk.ideahub.dapp.module.bean.BeaconNotification bNotification = item.getBeacon();
			ProximityNotification pNotification = bNotification.getNotification();
			final Deal deal = pNotification.getDeal();
			String text;

			if (deal == null) {

				text = pNotification.getMessage();
				holder.notificationText.setText(text);
				holder.msgImage.setVisibility(View.VISIBLE);
				holder.dealImage.setVisibility(View.INVISIBLE);

			} else {

				text = deal.getCaption();
				holder.notificationText.setText(text);
				holder.msgImage.setVisibility(View.INVISIBLE);
				holder.dealImage.setVisibility(View.VISIBLE);
			}
		} else {

			// The row is returned with whatever text and icons it had before, because nothing is
			// set here.
			Logger.log("I", "unknown notification type :" + notificationType);
		}

		return vi;
	}
}
