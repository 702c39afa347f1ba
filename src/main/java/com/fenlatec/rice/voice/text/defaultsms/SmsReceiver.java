/*
 * Broadcast receiver with an empty onReceive, so every delivered broadcast is ignored.
 */
package com.fenlatec.rice.voice.text.defaultsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
