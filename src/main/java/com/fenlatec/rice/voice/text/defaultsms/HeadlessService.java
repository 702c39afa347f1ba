/*
 * Service that stops itself on every start command and refuses binding by returning null from
 * onBind; it does no work.
 */
package com.fenlatec.rice.voice.text.defaultsms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class HeadlessService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
