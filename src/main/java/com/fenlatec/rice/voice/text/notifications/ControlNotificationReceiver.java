/*
 * Handles taps on the control notification. An integer command extra picks the action: opening
 * InitActivity or flipping one AppPrefs setting. Any other value flips four raw preference keys,
 * re-shows the notification and broadcasts a settings change. After any command, the system
 * dialogs are closed so the notification shade collapses.
 */
package com.fenlatec.rice.voice.text.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.flow.Preferences;
import com.tuogol.kotlinutils.ContextKeeper;

public final class ControlNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing extra yields -1 and falls to the default branch, as do 5 and every other
            // unlisted number.
            int command = bundle.getInt(ControlNotification
                    .INSTANCE
                    .getExtraKey(), -1);
            switch (command) {
                case 1:
                    Intent launchIntent = new Intent(context, InitActivity.class);
                    // NEW_TASK is needed to start an activity from a receiver's context.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                    break;
                case 2:
                    AppPrefs.setActive(context, !AppPrefs.isActive());
                    break;
                case 3:
                    AppPrefs.setAutoPlay(context, !AppPrefs.isAutoPlay());
                    break;
                case 4:
                    AppPrefs.setActiveWhenDriving(context, !AppPrefs.isActiveWhenDriving());
                    break;
                case 6:
                    AppPrefs.setAutoStartNewMessage(context, !AppPrefs.isAutoStartNewMessage());
                    break;
                default:
                    // Each key is read with its own default. An unset isActive reads true and is
                    // stored as false. The other three read false when unset and are stored as
                    // true.
                    toggleSetting("isActive", true);
                    toggleSetting("autoPlay", false);
                    toggleSetting("isActiveWhenDriving", false);
                    toggleSetting("autoStartNewMessage", false);
                    broadcastSettingsChange(context);
                    break;
            }

            closeSystemDialogs();
        }
    }

    private final void toggleSetting(String key, boolean value) {
        // The value argument only serves as the default for a missing key. What is stored is
        // always the opposite of what was read.
        boolean isPreviouslySet = Preferences.getInstance().getBoolean(key, value);
        Preferences.getInstance().setBoolean(key, !isPreviouslySet);
    }

    public final void broadcastSettingsChange(Context context) {
        // Nothing is shown or broadcast unless the control-notification setting is on.
        if (AppPrefs.isControlNotificationKey()) {
            ControlNotification.INSTANCE.show(context);
            Intent intent = new Intent("com.example.voice.text.SETTINGS_CHANGE");
            context.sendBroadcast(intent);
        }
    }

    private final void closeSystemDialogs() {
        Intent intent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Sent through ContextKeeper's context, not the receiver's context.
        ContextKeeper.Companion.getContext().sendBroadcast(intent);
    }

}
