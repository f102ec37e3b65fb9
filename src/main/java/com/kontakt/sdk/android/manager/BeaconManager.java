/*
 * Client-side handle for the scanning service. Setters record options in a Configuration.Builder,
 * and connect() binds to the service class picked for the running SDK level. On connection the
 * builder is built and handed to the service along with a Messenger for its handler. Start and
 * stop calls then post numeric message codes through that Messenger and track IDLE or MONITORING
 * state under the manager's lock. Until the service connects, and after disconnect(), messages go
 * to NULL_MESSENGER, which only logs them. Settings must be made before the service connects,
 * because the built Configuration has final fields and a copied predicate list.
 */
package com.kontakt.sdk.android.manager;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.kontakt.sdk.android.config.ConfigValidator;
import com.kontakt.sdk.android.config.ForceScanPeriods;
import com.kontakt.sdk.android.config.InactivityConfig;
import com.kontakt.sdk.android.config.ScanIntervals;
import com.kontakt.sdk.android.service.BaseService;
import com.kontakt.sdk.android.util.DistanceEstimator;
import com.kontakt.sdk.android.util.Estimators;
import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;
import com.kontakt.sdk.android.scan.Beacon;
import com.kontakt.sdk.android.scan.BeaconPredicate;
import com.kontakt.sdk.android.scan.BeaconFilters;
import com.kontakt.sdk.android.util.Logger;
import com.kontakt.sdk.android.util.ServiceResolver;
import com.kontakt.sdk.core.util.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * This manager contains set of utility methods which will help You configure and use service
 * connected with scanning process.
 * <p/>
 */
public class BeaconManager extends BaseService {

    private static final String TAG = BeaconManager.class.getSimpleName();

    /**
     * One builder per manager, reused across connections: each onServiceConnected builds a fresh
     * Configuration from what it holds at that moment, and predicates keep accumulating between
     * builds.
     */
    private final Configuration.Builder builder;
    /**
     * Starts as NULL_MESSENGER, is replaced by a Messenger on the service's handler in
     * onServiceConnected, and is reset to NULL_MESSENGER by disconnect().
     */
    private Messenger serviceMessenger = NULL_MESSENGER;
    /**
     * Written only through setState(), whose callers are all synchronized, and read through the
     * synchronized isMonitoring() and isRanging().
     */
    private BeaconService.State state = BeaconService.State.IDLE;
    /**
     * Non-null from the moment connect() calls bindService until disconnect() unbinds;
     * isConnected() reports only this, so it can be true before onServiceConnected has run.
     */
    private ServiceConnection connection;

    /**
     * Base uuid for SDK
     */
    public static UUID serviceUuid = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    /**
     * The Handler binds to the main Looper, so the thread that loads this class needs no Looper.
     */
    private static final Messenger NULL_MESSENGER = new Messenger(new Handler(Looper.getMainLooper()) {
        // Runs on the main thread; msg.what is the code a caller tried to send, e.g. 5 from
        // startMonitoring before the service connected.
        public void handleMessage(Message msg) {
            Log.d("NULL_BEACON_SERVICE_MESSENGER",
                    "Swallowed message with code: " + msg.what);
        }
    });

    /**
     * Binding and unbinding use the application context rather than whatever context was passed to
     * create().
     */
    private Context applicationContext;

    /**
     * <p/>
     * Creates instance of {@link BeaconManager} with passed {@link Context}.
     *
     * @param context context which will be used to manage Beacon Service connection.
     * @return an instance of {@link BeaconManager}
     */
    public static BeaconManager create(Context context) {
        return new BeaconManager(context);
    }

    private BeaconManager(Context context) {
        // Passes the context and the two Bluetooth permission names to BaseService; connect()
        // calls checkPermissions() before binding.
        super(context, new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"});
        this.applicationContext = context.getApplicationContext();
        this.builder = new Configuration.Builder();
    }

    private void setState(BeaconService.State monitoring) {
        state = monitoring;
    }

    private synchronized boolean isMonitoring() {
        return state == BeaconService.State.MONITORING;
    }

    private synchronized boolean isRanging() {
        return state == BeaconService.State.RANGING;
    }

    /**
     * Stops scanning and cleans up all intermediate stages
     */
    @Override
    public synchronized void disconnect() {
        // An already-disconnected manager only logs, so disconnect() may be called more than once.
        if (isConnected()) {
            // Stop messages go out first, while serviceMessenger still points at the service;
            // after the swap below they would be swallowed by NULL_MESSENGER. At most one branch
            // runs, since state holds a single value.
            if (isMonitoring()) {
                stopMonitoring();
            } else if (isRanging()) {
                stopRanging();
            }
            try {
                if (connection != null) {
                    // Code 7 is also sent before the swap, for the same reason.
                    serviceMessenger.send(Message.obtain(null, 7));
                    serviceMessenger = NULL_MESSENGER;
                    applicationContext.unbindService(connection);
                    connection = null;
                }
                super.disconnect();
            } catch (RemoteException e) {
                Logger.error(TAG + ": unexpected exception thrown while disconnecting from Beacon Service ", e);
                throw new IllegalStateException(e);
            }
        } else {
            Logger.debug(TAG + ": BeaconManager already disconnected.");
        }
    }

    /**
     * Sets the scan limit.
     *
     * @param mode scan limit
     */
    public void setLimit(int mode) {
        // Stored raw; ConfigValidator.sanitizeMode is applied only when the builder is built on
        // connection.
        builder.setLimit(mode);
    }

    /**
     * Sets the inactivity policy for the scan.
     *
     * @param inactivityConfig policy to use
     */
    public void setPolicy(InactivityConfig inactivityConfig) {
        // Validation runs here, at call time, not when the service connects.
        builder.setPolicy(inactivityConfig);
    }

    /**
     * Defines Your force scan configuration.
     * Check {@link ForceScanPeriods} for more details.
     *
     * @param forceScanPeriods length of force scan
     */
    public void setForceScanPeriods(ForceScanPeriods forceScanPeriods) {
        builder.setForceScanPeriods(forceScanPeriods);
    }

    /**
     * Binds to the Beacon Service. Call {@link #disconnect()} to unbind.
     *
     * @param listener gives a callback for establishing connection
     * @throws RemoteException when the Beacon Service could not be bound
     */
    @TargetApi(15)
    public synchronized void connect(final OnServiceBoundListener listener)
            throws RemoteException {
        // A second connect() while connected returns without binding and without calling the new
        // listener.
        if (isConnected()) {
            Log.d(TAG, "BeaconManager already connected to BeaconService.");
            return;
        }
        // The null check comes after the connected check, so an already-connected manager returns
        // before the listener is checked.
        Preconditions.checkNotNull(listener, "OnServiceBoundListener is null.");
        checkPermissions();
        // ServiceResolver chooses the service class from the device's SDK level.
        final Class<?> serviceClass = ServiceResolver.getServiceClass(Build.VERSION.SDK_INT);
        Intent bindIntent = new Intent(applicationContext, serviceClass);
        // Assigned before bindService, so isConnected() is true as soon as the bind request is
        // accepted.
        connection = new ServiceConnection() {

            public void onServiceConnected(ComponentName componentName, IBinder service) {
                Logger.debug(TAG + ": Beacon Service connected.");
                // The cast holds only when the service returns a BeaconService.ServiceBinder, i.e.
                // it runs in this process.
                BeaconService beaconService = ((BeaconService.ServiceBinder) service).getService();
                // The build happens here, so the Configuration reflects builder settings made up
                // to the moment the service connects.
                beaconService.setConfiguration(builder.build());
                // From here on, sends reach the service's handler; the listener is called after
                // this, so it can start monitoring straight away.
                serviceMessenger = new Messenger(beaconService.getHandler());
                try {
                    // A RemoteException from the listener becomes an IllegalStateException thrown
                    // out of this ServiceConnection callback.
                    listener.onServiceBound();
                } catch (RemoteException e) {
                    Logger.error(TAG
                            + ": unexpected exception thrown while establishing connection", e);
                    throw new IllegalStateException(e);
                }
            }

            // Only logs: connection and serviceMessenger keep their values, so isConnected() stays
            // true and sends still target the old handler.
            public void onServiceDisconnected(ComponentName componentName) {
                Logger.error(TAG + ": disconnected from Beacon Service");
            }
        };

        // When bindService returns false, connection is cleared so isConnected() stays false and a
        // later connect() can try again.
        if (!applicationContext
                .bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            throw new RemoteException("Could not connect to Beacon Service");
        }
    }

    /**
     * Method used to set {@link BeaconFilters.AbstractBeaconFilter} for the scan.
     *
     * @param beaconFilter filter to be used in the beacon scan.
     */
    public void setActionFilter(BeaconFilters.AbstractBeaconFilter beaconFilter) {
        // Each call appends another predicate; build() passes the whole list to
        // ConfigValidator.validateFilterCount.
        builder.addPredicate(beaconFilter);
    }

    /**
     * Told once the Beacon Service is bound and BeaconManager can send to it.
     */
    public interface OnServiceBoundListener {
        /**
         * Runs inside onServiceConnected after the service messenger is set, so start calls made
         * here reach the service.
         */
        void onServiceBound() throws RemoteException;
    }

    /**
     * Interface definition for beacon scanning and monitoring callbacks.
     */
    public interface MonitoringListener {

        void onRegionEntered(Region region);

        void onRegionExited(Region region);

        void onBeaconsUpdated(Region region, List<BeaconDevice> beaconList);

        void onBeaconAppeared(Region region, BeaconDevice beacon);

        void onMonitorStart();

        void onMonitorStop();

        /**
         * No-op listener; the Builder holds it until setMonitoringListener replaces it.
         */
        static final MonitoringListener DEFAULT = new MonitoringListener() {
            @Override
            public void onMonitorStart() {
            }

            @Override
            public void onRegionEntered(Region region) {
            }

            @Override
            public void onBeaconAppeared(Region region, BeaconDevice device) {
            }

            @Override
            public void onBeaconsUpdated(Region region, List<BeaconDevice> beaconList) {
            }

            @Override
            public void onMonitorStop() {
            }

            @Override
            public void onRegionExited(Region region) {
            }
        };
    }

    /**
     * Interface definition for ranging callbacks.
     *
     */
    public interface RangingListener {

        void onBeaconsDiscovered(Region region, List<BeaconDevice> beaconList);

        /**
         * Logs the region and list size; a null region or list would throw from region.toString()
         * or beaconList.size().
         */
        static final RangingListener DEFAULT = new RangingListener() {

            @Override
            public void onBeaconsDiscovered(Region region,
                                            List<BeaconDevice> beaconList) {
                Logger.debug(TAG, ", NULL_RANGING_LISTENER - onBeaconsDiscovered(). Region: ",
                        region.toString(), ", beacon devices count: " + beaconList.size());
            }

        };
    }

    /**
     * Sets the monitoring listener.
     *
     * @param listener listener to set
     */
    public void setMonitoringListener(MonitoringListener listener) {
        // Reaches the service only if called before it connects, since the builder is read at that
        // point; null is stored as given.
        builder.setMonitoringListener(listener);
    }

    /**
     * Starts monitoring the given regions (no more than 20).
     *
     * @throws RemoteException when the message could not be sent to the service
     */
    public synchronized void startMonitoring(Set<Region> set) throws RemoteException {

        // A null set is rejected before the size check.
        Preconditions.checkNotNull(set, "Venue set is empty or null.");
        // The limit is inclusive: 20 regions pass, and 21 fail before anything is sent.
        Preconditions.checkArgument(set.size() <= 20, "You can range beacons within no more than 20 venues");

        // While already monitoring, the new set is ignored and nothing is sent.
        if (isMonitoring()) {
            Logger.debug(TAG + ": BeaconManager already monitoring.");
        } else {
            // State changes only after the send succeeds and reaches the service. A RemoteException
            // or a send to NULL_MESSENGER leaves the state as it was.
            serviceMessenger.send(Message.obtain(null, 5, set));
            if (serviceMessenger != NULL_MESSENGER) {
                setState(BeaconService.State.MONITORING);
            }
        }

    }


    /**
     * Indicates the connection status to the Beacon Service
     *
     * @return true indicates that client is connected to the Beacon Scanning Service
     */
    public synchronized boolean isConnected() {
        return connection != null;
    }


    /**
     * Stops ranging beacons.
     */
    public synchronized void stopRanging() {

        // Stopping while not ranging only logs.
        if (!isRanging()) {
            Logger.debug(TAG + ": BeaconManager is not ranging");
        } else {
            try {
                // A send failure is logged and state still drops to IDLE, so the manager can start
                // again even if the service never received code 4.
                serviceMessenger.send(Message.obtain(null, 4));
            } catch (RemoteException e2) {
                Logger.debug(TAG + ": Exception thrown while stopping ranging.");
                e2.printStackTrace();
            }

            setState(BeaconService.State.IDLE);

        }
    }

    /**
     * Starts monitoring the default region.
     */
    public synchronized void startMonitoringDefaultRegion() throws RemoteException {
        // Checked here too, so no set is built when already monitoring.
        if (isMonitoring()) {
            Logger.debug(TAG + ": BeaconManager already monitoring.");
        } else {
            // Region.DEFAULT is the only entry, well under startMonitoring's limit of 20.
            Set<Region> venueSet = new HashSet<>();
            venueSet.add(Region.DEFAULT);
            startMonitoring(venueSet);
        }
    }

    /**
     * Stops monitoring beacons.
     */
    public synchronized void stopMonitoring() {
        if (!isMonitoring()) {
            Logger.debug(TAG + ": BeaconManager is not monitoring.");
        } else {
            try {
                // Code 6; on a RemoteException the finally block still sets IDLE.
                serviceMessenger.send(Message.obtain(null, 6));

            } catch (RemoteException e1) {
                Logger.debug(TAG + ": An excpeption was raised while stopping monitoring", e1);
                e1.printStackTrace();
            } finally {
                setState(BeaconService.State.IDLE);
            }
        }


    }

    public static final class Configuration implements ManagerComponent {
        /**
         * Fallback with no-op listeners, the EMPTY dispatcher, no predicates and limit 0. A
         * Builder with no setters called differs in using InactivityConfig.NONE and in passing its
         * limit through sanitizeMode.
         */
        static final Configuration DEFAULT = new Configuration(
                RangingListener.DEFAULT,
                MonitoringListener.DEFAULT,
                BeaconDevice.SortOrder.DISABLED,
                new InactivityConfig(0L, 0L),
                BeaconActionManager.ActionDispatcher.EMPTY,
                ForceScanPeriods.NONE,
                ScanIntervals.DEFAULT,
                Collections.<BeaconPredicate<Beacon>>emptyList(),
                0,
                Estimators.create());

        public final RangingListener rangingListener;
        public final MonitoringListener monitoringListener;
        public final BeaconDevice.SortOrder sortDirection;
        public final InactivityConfig inactivityConfig;
        /**
         * The Builder has no setter for it, so every built Configuration carries
         * ActionDispatcher.EMPTY.
         */
        public final BeaconActionManager.ActionDispatcher actionController;
        public final ForceScanPeriods forceScanPeriods;
        public final ScanIntervals scanIntervals;
        public final List<BeaconPredicate<Beacon>> predicates;
        /**
         * When built by the Builder, this holds the sanitized limit; the raw value given to
         * setLimit is not kept.
         */
        public final int limit;
        public final DistanceEstimator estimator;

        private Configuration(RangingListener rangingListener,
                              MonitoringListener monitoringListener,
                              BeaconDevice.SortOrder sortDirection,
                              InactivityConfig inactivityConfig,
                              BeaconActionManager.ActionDispatcher actionController,
                              ForceScanPeriods forceScanPeriods,
                              ScanIntervals scanIntervals,
                              List<BeaconPredicate<Beacon>> predicates,
                              int limit,
                              DistanceEstimator estimator) {
            this.rangingListener = rangingListener;
            this.monitoringListener = monitoringListener;
            this.sortDirection = sortDirection;
            this.inactivityConfig = inactivityConfig;
            this.actionController = actionController;
            this.forceScanPeriods = forceScanPeriods;
            this.scanIntervals = scanIntervals;
            // The list is copied, so predicates added to the builder after build() do not appear in
            // the built Configuration.
            this.predicates = Collections.unmodifiableList(new LinkedList<BeaconPredicate<Beacon>>(predicates));
            this.limit = limit;
            this.estimator = estimator;
        }

        /**
         * Only limit, policy, force scan periods, predicates and the monitoring listener have
         * setters, so the ranging listener, sort order, scan intervals, dispatcher and estimator
         * always keep their defaults here.
         */
        final static class Builder {
            private MonitoringListener monitoringListener = MonitoringListener.DEFAULT;
            private RangingListener rangingListener = RangingListener.DEFAULT;
            private BeaconDevice.SortOrder sortDirection = BeaconDevice.SortOrder.DISABLED;
            private InactivityConfig inactivityConfig = InactivityConfig.NONE;
            private BeaconActionManager.ActionDispatcher actionController = BeaconActionManager.ActionDispatcher.EMPTY;
            private ForceScanPeriods forceScanPeriods = ForceScanPeriods.NONE;
            private ScanIntervals scanIntervals = ScanIntervals.DEFAULT;
            private List<BeaconPredicate<Beacon>> predicates = new LinkedList<BeaconPredicate<Beacon>>();
            private int limit = 0;
            private DistanceEstimator estimator = Estimators.create();

            public Builder setLimit(int limit) {
                this.limit = limit;
                return this;
            }

            public Builder setPolicy(InactivityConfig inactivityConfig) {
                // InactivityConfig.NONE skips validation; any other value, null included, goes to
                // ConfigValidator.validateInactivity.
                if (inactivityConfig != InactivityConfig.NONE) {
                    ConfigValidator.validateInactivity(inactivityConfig);
                }
                this.inactivityConfig = inactivityConfig;
                return this;
            }

            public Builder setForceScanPeriods(ForceScanPeriods forceScanPeriods) {
                if (forceScanPeriods != null && forceScanPeriods != ForceScanPeriods.NONE) {
                    ConfigValidator.validateForceScan(forceScanPeriods);
                }
                // null is stored as ForceScanPeriods.NONE, so this field is never null.
                this.forceScanPeriods = forceScanPeriods != null ? forceScanPeriods : ForceScanPeriods.NONE;
                return this;
            }

            public Builder addPredicate(BeaconPredicate<Beacon> predicate) {
                predicates.add(predicate);
                return this;
            }

            public Builder setMonitoringListener(MonitoringListener listener) {
                this.monitoringListener = listener;
                return this;
            }

            public Configuration build() {
                // The count is checked at build time, so a filter-count failure surfaces in
                // onServiceConnected rather than in setActionFilter.
                ConfigValidator.validateFilterCount(predicates);
                return new Configuration(
                        rangingListener,
                        monitoringListener,
                        sortDirection,
                        inactivityConfig,
                        actionController,
                        forceScanPeriods,
                        scanIntervals,
                        predicates,
                        ConfigValidator.sanitizeMode(limit),
                        estimator);
            }
        }

    }


}
