package lk.ideahub.framework.android.ibeacon;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;
import com.kontakt.sdk.android.manager.BeaconManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import lk.ideahub.framework.android.common.Logger;

/**
 * Bound service that monitors beacons through BeaconManager. Clients talk to it through a
 * Messenger: message 16 starts the scan, 25 stops it. Everything the scan reports goes out as an
 * ordered broadcast with action BROADCAST_ACTION and the int "extra_info": 100 region entered and
 * 121 region exited (with "extra_region"), 144 beacon found (with "extra_new_beacon"), 145 beacons
 * updated (with "extra_new_beacon_update", the region's current beacon list, sent on every
 * sighting), 169 scan started and 196 scan stopped.
 */
public class BackgroundScanService extends Service implements BeaconManager.MonitoringListener {

    public static final String BROADCAST_ACTION = String.format("%s.%s", BackgroundScanService.class.getName(), "BROADCAST");

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    startMonitoring();
                    break;
                case 25:
                    stopMonitoring();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Broadcasts not sent yet; the head is the next one to go.
     */
    private final Queue<Intent> pending = new LinkedList<Intent>();

    private final Runnable sendNext = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            synchronized (pending) {
                intent = pending.peek();
            }
            // Ordered, so that the receiver with the highest priority gets it first and can abort it.
            sendOrderedBroadcast(intent, null);
            synchronized (pending) {
                pending.remove();
                if (pending.isEmpty()) {
                    return;
                }
            }
            handler.post(this);
        }
    };

    private BeaconManager beaconManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("IS", "BackgroundScanService onCreate");
        beaconManager = BeaconManager.create(this);
        beaconManager.setMonitoringListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        Logger.log("IS", "BackgroundScanService destroyed");
        beaconManager.disconnect();
        super.onDestroy();
    }

    private void startMonitoring() {
        try {
            if (beaconManager.isConnected()) {
                beaconManager.startMonitoringDefaultRegion();
            } else {
                // Monitoring starts once the Beacon Service is bound.
                beaconManager.connect(new BeaconManager.OnServiceBoundListener() {
                    @Override
                    public void onServiceBound() throws RemoteException {
                        beaconManager.startMonitoringDefaultRegion();
                    }
                });
            }
        } catch (RemoteException e) {
            Logger.log("E", "Beacon monitoring could not start " + e.toString());
        }
    }

    private void stopMonitoring() {
        beaconManager.stopMonitoring();
    }

    @Override
    public void onMonitorStart() {
        broadcast(createIntent(169));
    }

    @Override
    public void onMonitorStop() {
        broadcast(createIntent(196));
    }

    @Override
    public void onRegionEntered(Region region) {
        Intent intent = createIntent(100);
        intent.putExtra("extra_region", region);
        broadcast(intent);
    }

    @Override
    public void onRegionExited(Region region) {
        Intent intent = createIntent(121);
        intent.putExtra("extra_region", region);
        broadcast(intent);
    }

    @Override
    public void onBeaconAppeared(Region region, BeaconDevice beacon) {
        Intent intent = createIntent(144);
        intent.putExtra("extra_new_beacon", (Parcelable) beacon);
        broadcast(intent);
    }

    @Override
    public void onBeaconsUpdated(Region region, List<BeaconDevice> beaconList) {
        Intent intent = createIntent(145);
        intent.putExtra("extra_new_beacon_update", new ArrayList<BeaconDevice>(beaconList));
        broadcast(intent);
    }

    private Intent createIntent(int info) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("extra_info", info);
        return intent;
    }

    /**
     * The scan reports from its own threads. Its broadcasts are queued and sent from the main
     * thread, one per turn of the main loop and in the order they were reported, so each one goes
     * out after whatever the main thread had queued before it, such as handing the previous one to
     * its receivers.
     */
    private void broadcast(Intent intent) {
        synchronized (pending) {
            pending.add(intent);
            if (pending.size() > 1) {
                // A send is already scheduled; it moves on to this one.
                return;
            }
        }
        handler.post(sendNext);
    }
}
