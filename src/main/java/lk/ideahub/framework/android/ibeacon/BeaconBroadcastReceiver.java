/*
 * Base receiver that calls abortBroadcast on each broadcast it gets and passes the intent to a
 * BeaconEventHandler. The subclass's createHandler builds that handler once, using the context of
 * the first broadcast.
 */
package lk.ideahub.framework.android.ibeacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * Default broadcast receiver which dispatches all received notifications to
 * {@link BeaconEventHandler} object instance
 */
public abstract class BeaconBroadcastReceiver extends BroadcastReceiver {

    protected abstract BeaconEventHandler createHandler(Context context);

    private BeaconEventHandler eventHandler = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // abortBroadcast has an effect only on ordered broadcasts, where it keeps lower-priority
        // receivers from getting the intent.
        abortBroadcast();
        if (eventHandler == null) {
            eventHandler = createHandler(context);
        }
        eventHandler.dispatchNotification(intent);
    }

}
