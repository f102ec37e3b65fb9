/*
 * Base class that turns a beacon notification intent into one typed callback. It reads the integer
 * under "extra_info" and, by that id, takes a region, a single beacon or a beacon list from the
 * extras and calls the matching abstract method. Ids 100 and 121 mean region entered and exited,
 * 144 and 145 a found beacon and an updated list, and 169 and 196 scan started and stopped. Any
 * other id throws.
 */
package lk.ideahub.framework.android.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;

import java.util.ArrayList;
import java.util.List;

/***
 * Handles beacon notifications received as intents and dispatches them
 * to the method which matches the notification id.
 */
public abstract class BeaconEventHandler {

    private final Context context;

    protected BeaconEventHandler(Context context) {
        this.context = context;
    }

    public void dispatchNotification(Intent intent) {

        Bundle notificationPacket = intent.getExtras();

        // getInt returns 0 when the key is missing, and 0 falls to the default branch.
        int notificationId = (notificationPacket
                .getInt("extra_info"));

        switch (notificationId) {
            //region notifications

            case 100:{
                // Entry and exit both carry the region under the same "extra_region" key.
                Region region = notificationPacket.getParcelable("extra_region");
                onRegionEntered(notificationId, region);
                break;
            }
            case 121:{
                Region region = notificationPacket.getParcelable("extra_region");
                onRegionExited(notificationId, region);
                break;
            }

            //beacon notifications
            case 144:
                BeaconDevice newBeacon = notificationPacket
                        .getParcelable("extra_new_beacon");
                onBeaconFound(notificationId, newBeacon);
                break;

            case 145:
                // The list is read through getSerializableExtra with an unchecked cast, so its
                // element type is not verified at runtime.
                ArrayList<BeaconDevice> updatedBeaconList = (ArrayList<BeaconDevice>)
                        intent.getSerializableExtra("extra_new_beacon_update");
                onBeaconsUpdated(notificationId, updatedBeaconList);
                break;

            //beacon manager notifications
            case 169:
                onScanStarted(notificationId);
                break;

            case 196:
                onScanStopped(notificationId);
                break;

            default:
                // The exception propagates out of dispatchNotification and therefore out of
                // BeaconBroadcastReceiver.onReceive.
                throw new IllegalArgumentException(
                        "Unsupported notification id: " + notificationId);
        }
    }


    //region Must implement beacon notifications

    protected abstract void onScanStarted(int notificationId);

    /**
     * Each callback also receives the id that selected it.
     */
    protected abstract void onScanStopped(int notificationId);

    protected abstract void onBeaconFound(int notificationId, BeaconDevice beacon);

    //endregion

    protected abstract void onRegionEntered(int notificationId, Region beaconRegion);

    protected abstract void onRegionExited(int notificationId, Region beaconRegion);

    protected abstract void onBeaconsUpdated(int notificationId, List<BeaconDevice> beacons);

}
