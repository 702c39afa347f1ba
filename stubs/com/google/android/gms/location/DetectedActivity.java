// Stand-in for Google Play services' detected activity; not the real library. Type values as Android's.
package com.google.android.gms.location;

import java.io.Serializable;

public final class DetectedActivity implements Serializable {
    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private final int type;
    private final int confidence;

    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    /** The confidence, 0 to 100. */
    public int getConfidence() {
        return confidence;
    }
}
