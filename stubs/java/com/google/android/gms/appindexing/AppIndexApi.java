/*
 * Stand-in for Google Play services (App Indexing), written for this project; accepts the start
 * and end of a user action and does nothing visible with them.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppIndexApi {

    AppIndexApi() {
    }

    public PendingResult<Status> start(GoogleApiClient apiClient, Action action) {
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> end(GoogleApiClient apiClient, Action action) {
        return new PendingResult<>(Status.SUCCESS);
    }
}
