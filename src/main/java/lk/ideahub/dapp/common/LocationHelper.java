/*
 * Returns the location stored through DbHelper, or a new GpsLocation with fixed default
 * coordinates when none is stored or reading throws, so callers never receive null.
 */
package lk.ideahub.dapp.common;

import android.content.Context;

import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.GpsLocation;

public class LocationHelper {

	public static GpsLocation getLocation(Context context) {
		GpsLocation location = null;

		try {
			DbHelper db = new DbHelper(context);
			location = db.getLocationInfo();

			if (location == null) {
				Logger.log("I", "Location bean is null currently");
				// Fall back to fixed default coordinates when nothing is stored
				location = new GpsLocation();
				location.setLati("6.918438");
				location.setLongi("79.863104");
			} else {
				Logger.log("I", "Location bean is not null");
			}
		} catch (Exception ex) {
			Logger.log("I", "Location bean is null");
			// Same defaults as the empty case, so a database error and no stored location look
			// alike to callers.
			location = new GpsLocation();
			location.setLati("6.918438");
			location.setLongi("79.863104");
		}

		return location;
	}
}
