// Stand-in for Google Play services' activity recognition API; not the real library. No device
// service runs here, so activity updates are never delivered.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ActivityRecognitionApi {
    ActivityRecognitionApi() {
    }

    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
    }
}
