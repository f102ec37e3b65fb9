package lk.ideahub.dapp.module.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    // Called when the instance ID token is refreshed; fetches and registers a new one
    @Override
    public void onTokenRefresh() {
        // A refresh hands off to RegistrationIntentService, which fetches, stores and resends the
        // token off the main thread.
        final Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
