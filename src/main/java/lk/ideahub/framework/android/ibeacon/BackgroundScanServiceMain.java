/*
 * Runs as a started service that binds to BackgroundScanService and, once the binding connects,
 * sends it message 16 through a Messenger. It also registers a receiver for that service's
 * broadcast action; the receiver stops each broadcast from travelling further and passes it to a
 * BeaconNotifier. On destroy it unregisters the receiver, sends message 25 if a messenger exists,
 * and unbinds.
 */
package lk.ideahub.framework.android.ibeacon;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import lk.ideahub.framework.android.common.Logger;

public class BackgroundScanServiceMain extends Service{

    /**
     * Shared by every instance. Priority 2 orders this receiver among receivers of an ordered
     * broadcast for the same action.
     */
    private static final IntentFilter scanFilter = new IntentFilter(BackgroundScanService.BROADCAST_ACTION);

    private ServiceConnection serviceConnection;

    private Messenger serviceMessenger;

    static {
        scanFilter.setPriority(2);
    }

    /**
     * Registered and unregistered as the same object, so it must be a final field.
     */
    private final BroadcastReceiver receiver = new BeaconScanReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("IS", "ServiceMain onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.log("IS", "ServiceMain destroyed");
        // The receiver is unregistered before scanning stops, so no broadcast is handled during
        // teardown.
        unregisterReceiver(receiver);
        stopBeaconScan();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("IS", "ServiceMain starting ...");
        // The binding is created once per service instance. The receiver, however, is registered
        // on every start command.
        if (serviceConnection == null) {
            serviceConnection = createServiceConnection();
            bindScanService();
        }
        registerReceiver(receiver, scanFilter);
        // The system will not recreate the service after killing it unless a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    private void bindScanService() {
        Intent actionIntent = new Intent(this, BackgroundScanService.class);
        if (serviceConnection != null) {
            bindService(actionIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.log("IS", "ServiceMain service connected");
                // Wraps the binder so that messages reach the scan service's handler. Message 16
                // is sent as soon as the connection exists.
                serviceMessenger = new Messenger(service);
                Message message = Message.obtain(null, 16);
                sendMessage(message);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only logs; serviceMessenger keeps its old value.
                Logger.log("IS", "ServiceMain service dis connected");
            }
        };
    }

    /**
     * Sends message 25 only once the service has connected, and unbinds any binding that is still
     * held. Clearing both fields makes a second call a
     * no-op.
     */
    void stopBeaconScan(){
        if (serviceMessenger != null) {
            Logger.log("IB", "Stopping beacon scan service from Main service class");
            Message message = Message.obtain(null, 25);
            sendMessage(message);
            serviceMessenger = null;
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * A null messenger or message makes checkNotNull throw inside the try block, so that case,
     * like a failed send, only produces a log line.
     */
    private void sendMessage(Message msg) {
        Logger.log("IS", "ServiceMain send message");
        try {
            com.kontakt.sdk.core.util.Preconditions.checkNotNull(serviceMessenger, "ServiceMessenger is null.");
            com.kontakt.sdk.core.util.Preconditions.checkNotNull(msg, "Message is null");
            Logger.log("IS", "Try to send message");
            serviceMessenger.send(msg);
        } catch (Exception e) {
            Logger.log("IS", "RemoteException in sending message");
        }
    }

    /**
     * Beacon broadcast receiver which hands received notifications
     * to a {@link BeaconNotifier}.
     */
    private static class BeaconScanReceiver extends BeaconBroadcastReceiver {

        @Override
        protected BeaconEventHandler createHandler(Context context) {
            return new BeaconNotifier(context);
        }
    }

}
