// Stand-in for Google Play services (not the real library): keeps the PendingIntent that activity results are to be sent to.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {
    private PendingIntent pendingIntent;

    /** The updates outlive the client's connection, as the PendingIntent is kept by the services. */
    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        if (!client.hasConnectedApi(ActivityRecognition.API)) throw new IllegalStateException("GoogleApiClient is not connected to ActivityRecognition.API");
        // Only kept here: the stub itself detects nothing and sends nothing to it, unlike the real
        // services.
        pendingIntent = callbackIntent;
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        if (callbackIntent.equals(pendingIntent)) pendingIntent = null;
    }

    /** Read-back for the device side: where a result (see ActivityRecognitionResult.putIn) is sent; null when none. */
    public PendingIntent getPendingIntent() { return pendingIntent; }
}
