// Stand-in for Google Play services' activity recognition result; not the real library. It travels
// in an Intent extra under EXTRA_ACTIVITY_RESULT: intent.putExtra(EXTRA_ACTIVITY_RESULT, result).
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

public final class ActivityRecognitionResult implements Serializable {
    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
    }

    /** The result the intent carries, or null. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT);
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
