// Stand-in for the app-state detector library; not the real library. Foreground when the
// started-activity count goes from 0 to 1, background when it drops back to 0.
package com.appstate.detector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AppStateDetector implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private final List<AppStateListener> listeners = new ArrayList<>();
    private int started;

    private AppStateDetector(Application application) {
        this.application = application;
    }

    public static AppStateDetector get(Context context) {
        return new AppStateDetector((Application) context.getApplicationContext());
    }

    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public void start() {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            for (AppStateListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override public void onActivityResumed(Activity activity) {
    }

    @Override public void onActivityPaused(Activity activity) {
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {
    }
}
