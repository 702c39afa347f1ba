// Stand-in for Google Analytics' tracker; not the real library. send logs the hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", trackingId + " " + hit);
    }
}
