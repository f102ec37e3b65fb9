package com.kontakt.sdk.android.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.kontakt.sdk.android.util.Logger;
import com.kontakt.sdk.core.util.Preconditions;

/**
 * Service that demands some Android permissions in order to work properly
 */
public abstract class BaseService {
    /**
     * The context instance is required for both permission checks and other actions on Android
     */
    protected Context context;

    /**
     * Required permissions
     */
    private final String[] requiredPermissions;

    /**
     * Constructs the base backing service.
     *
     * @param context             The context required for accessing system services.
     * @param requiredPermissions Permissions required by the service.
     */
    protected BaseService(Context context, String[] requiredPermissions) {
        Preconditions.checkArgument(context != null, "Applied context instance is null");
        Preconditions.checkArgument(requiredPermissions != null, "Applied backing Service class is null");

        this.context = context.getApplicationContext();
        this.requiredPermissions = requiredPermissions;
    }

    /**
     * Disconnects the client.
     */
    public void disconnect() {
        this.context = null;
        Logger.debug(getClass().getSimpleName(), " disconnected.");
    }

    /**
     * Checks if all required permissions are held to perform some specific service actions.
     */
    @TargetApi(15)
    protected void checkPermissions() throws RemoteException {
        for (String requiredPermission : requiredPermissions) {
            if (context.checkCallingOrSelfPermission(requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                throw new RemoteException(String.format("Permission %s is not granted", requiredPermission));
            }
        }
    }
}
