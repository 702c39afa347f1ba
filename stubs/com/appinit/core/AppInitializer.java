// Stand-in for the app-initializer library; not the real library. It only sets ContextKeeper's context.
package com.appinit.core;

import android.content.Context;

import com.tuogol.kotlinutils.ContextKeeper;

public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(Context context) {
        ContextKeeper.context = context.getApplicationContext();
    }
}
