/*
 * Reacts to location-provider change broadcasts. When GPS or network location is on, it asks the
 * GeofenceMonitor singleton to add geofences again; when both are off, it only logs.
 */
package lk.ideahub.dapp.module.geofence;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import lk.ideahub.framework.android.common.Logger;

public class GpsProviderBroadcastReceiver extends WakefulBroadcastReceiver{

       private final String logTag = this.getClass().getCanonicalName();

       @Override
       public void onReceive(Context context, Intent intent) {

              // String.matches treats its argument as a regular expression that must match the
              // whole action string.
              if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                     Logger.log("I", logTag + "Location provider changed");
                     LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                     // The skip branch runs only when both GPS and network providers are off;
                     // either one being on re-adds the geofences.
                     if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                                   !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                           Logger.log("I", logTag + " Location providers are disabled");

                     } else {
                            Logger.log("I", logTag + "provides are enabled");
                            GeofenceMonitor.getInstance().addGeofences(context);
                     }
              }
       }

}
