/*
 * Schedules InitializeSetupJob after the device finishes booting or the app package is replaced.
 * Any other action is ignored.
 */
package com.fenlatec.rice.voice.text.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlatec.rice.voice.text.jobs.InitializeSetupJob;

public final class InitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant makes a null action simply match neither branch.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent
                .getAction())) {
            InitializeSetupJob.scheduler.schedule();
        } else if ("android.intent.action.MY_PACKAGE_REPLACED".equals(intent
                .getAction())) {
            InitializeSetupJob.scheduler.schedule();
        }

    }

}
