package com.fenlatec.rice.voice.text;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.fenlatec.rice.voice.text.flow.FlowManager;
import com.tuogol.kotlinutils.Logger;

import io.fabric.sdk.android.Fabric;

public class AppManager extends MultiDexApplication {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Loads the secondary dex files before any later code needs classes from them.
    MultiDex.install(base);
  }

  @Override public void onCreate() {
    super.onCreate();
    Fabric.with(this, new Crashlytics());
    setupBackgroundListener();

    com.appinit.core.AppInitializer.init(this);
  }

  private void setupBackgroundListener() {
    com.appstate.detector.AppStateDetector detector = com.appstate.detector.AppStateDetector.get(this);
    detector.addListener(new com.appstate.detector.AppStateListener() {
      @Override public void onForeground() {

      }
      @Override public void onBackground() {
        Logger.log("App entered backgrounded state.");
        // Anything still queued in the flow manager is dropped whenever the app goes to the
        // background.
        FlowManager.INSTANCE.clearQueue();
      }
    });

    detector.start();
  }
}
