/*
 * Stops PushNotificationEnableService whenever this receiver gets a broadcast, ignoring the
 * intent's action and extras; that service never calls stopSelf, so it ends this way.
 */
package lk.ideahub.dapp.module.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lk.ideahub.framework.android.common.Logger;

public class PushNotificationEnableServiceReceiver extends BroadcastReceiver {
    private final String logTag = this.getClass().getCanonicalName() + ": "; // Log tag

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("I", logTag + "Bc for push success received");
        context.stopService(new Intent(context, PushNotificationEnableService.class));
    }
}
