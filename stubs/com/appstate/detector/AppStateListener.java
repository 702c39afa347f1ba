// Stand-in for the app-state detector library; not the real library.
package com.appstate.detector;

public interface AppStateListener {
    void onForeground();

    void onBackground();
}
