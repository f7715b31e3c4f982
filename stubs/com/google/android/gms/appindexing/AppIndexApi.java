/*
 * Stand-in for Google's App Indexing API: Google's index, the service behind it, is not here, so
 * start and end write the action they are given to the Android log.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {
    /**
     * Returns void, unlike the real API, whose start returns a PendingResult.
     */
    public void start(GoogleApiClient client, Action action) {
        log("start", client, action);
    }

    public void end(GoogleApiClient client, Action action) {
        log("end", client, action);
    }

    private static void log(String call, GoogleApiClient client, Action action) {
        Log.i("AppIndex", call + " " + action + (client.isConnected() ? ", connected" : ", not connected"));
    }
}
