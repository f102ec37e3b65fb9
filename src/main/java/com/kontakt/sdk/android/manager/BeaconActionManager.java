/*
 * Looks up cached actions for beacons. ActionDispatcher keeps per-beacon, per-proximity action
 * lists in an LRU cache. When a device is discovered or updated, it passes the list for the
 * device's current proximity to an ActionNotifier, on the calling thread. The outer manager tracks
 * only a ServiceConnection and counts as connected while that field is non-null. Its disconnect()
 * shuts the dispatcher down, swaps in the shared EMPTY dispatcher and then unbinds.
 */
package com.kontakt.sdk.android.manager;

import android.annotation.TargetApi;
import android.content.ServiceConnection;
import android.os.Build;
import android.util.LruCache;
import android.util.SparseArray;

import com.kontakt.sdk.core.model.action.ActionType;
import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.service.BaseService;
import com.kontakt.sdk.android.model.Beacon;
import com.kontakt.sdk.android.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BeaconActionManager extends BaseService {


    private static final String TAG = BeaconActionManager.class.getSimpleName();
    private ServiceConnection serviceConnection;
    /**
     * disconnect() calls this dispatcher's own disconnect() before replacing it with
     * ActionDispatcher.EMPTY, so the replaced instance has already had its executor shut and its
     * cache cleared.
     */
    private ActionDispatcher dispatcher;

    /**
     * Only acts while connected. The dispatcher is replaced with ActionDispatcher.EMPTY before
     * unbinding, so the field never keeps the disconnected controller.
     */
    @Override
    public synchronized void disconnect() {
        // isConnected() takes this same monitor again, which Java allows because intrinsic locks
        // are reentrant.
        if (isConnected()) {
            if (serviceConnection != null) {
                dispatcher.disconnect();
                dispatcher = ActionDispatcher.EMPTY;
                context.unbindService(serviceConnection);
                serviceConnection = null;
            }
            // Runs only while connected, after the dispatcher swap and the unbind.
            super.disconnect();
        }
    }

    /**
     * Connected means serviceConnection is non-null; nothing else is checked.
     */
    public synchronized boolean isConnected() {
        return serviceConnection != null;
    }

    protected BeaconActionManager() {
        // Both BaseService constructor arguments are null here, unlike BeaconManager, which passes
        // a context and a permission array.
        super(null, null);
    }

    public interface ActionNotifier {
        void onActionsFound(List<ActionType<Beacon>> actionTypes);

        /**
         * Interface fields are implicitly public static final; this fallback only logs the list at
         * debug level and drops it.
         */
        static final ActionNotifier NULL_NOTIFIER = new ActionNotifier() {
            @Override
            public void onActionsFound(List<ActionType<Beacon>> actionTypes) {
                Logger.debug("Null ActionNotifier", ": onActionsFound " + actionTypes);
            }
        };
    }

    public static final class ActionDispatcher implements ManagerComponent, DeviceEventHandler {
        /**
         * Shared placeholder built with a cache of 100 entries; the static block shuts its
         * executor down at once, so it rejects any submitted task.
         */
        static final ActionDispatcher EMPTY;

        static {
            EMPTY = new ActionDispatcher(100L, ActionNotifier.NULL_NOTIFIER);
            EMPTY.executor.shutdown();
        }

        public final ActionNotifier notifier;
        public final ExecutorService executor;
        /**
         * Outer key is the beacon's hashCode() and inner key the Proximity ordinal; LruCache
         * counts each entry as size 1 by default, so the capacity counts beacons, not actions.
         */
        public final LruCache<Integer, SparseArray<List<ActionType<Beacon>>>> cache;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private ActionDispatcher(long cacheSize, ActionNotifier actionNotifier) {
            // The long size is narrowed to int, e.g. 100L becomes 100; LruCache rejects a maximum
            // size of zero or less.
            cache = new LruCache<Integer, SparseArray<List<ActionType<Beacon>>>>(
                    Long.valueOf(cacheSize).intValue());
            notifier = actionNotifier;
            executor = Executors.newSingleThreadExecutor();
        }

        /**
         * Actions are cached per beacon (its hash code) and, within a beacon, per proximity (the
         * Proximity ordinal). The ones for the device's current proximity go to the notifier.
         */
        @Override
        public void onDeviceDiscovered(BeaconDevice device) {
            dispatch(device);
        }

        @Override
        public void onDeviceUpdated(BeaconDevice device) {
            // Updates take the same path as discoveries, so a beacon that stays in one proximity
            // is reported again on every update.
            dispatch(device);
        }

        /**
         * Example: a device whose hashCode() is 42 and whose proximity ordinal is 1 reads
         * cache.get(42).get(1); a missing beacon, a missing proximity or an empty list ends the
         * call with no notification.
         */
        private void dispatch(BeaconDevice device) {
            SparseArray<List<ActionType<Beacon>>> actionsByProximity = cache.get(device.hashCode());
            if (actionsByProximity != null) {
                List<ActionType<Beacon>> actions = actionsByProximity.get(device.getProximity().ordinal());
                if (actions != null && !actions.isEmpty()) {
                    notifier.onActionsFound(actions);
                }
            }
        }

        /**
         * Stops the executor and drops the cached actions.
         */
        void disconnect() {
            // shutdown() lets queued tasks finish but refuses new ones; calling it again, as on
            // EMPTY, has no further effect.
            executor.shutdown();
            // Once evicted, a later dispatch on this instance finds no entry and notifies nobody.
            cache.evictAll();
        }


    }
}
