// Stand-in for Google Play services' activity recognition; not the real library.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {
    public static final Api<Object> API = new Api<>();
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }
}
