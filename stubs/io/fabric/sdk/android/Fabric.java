// Stand-in for the Fabric SDK; not the real library. Starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Crashlytics kit) {
    }
}
