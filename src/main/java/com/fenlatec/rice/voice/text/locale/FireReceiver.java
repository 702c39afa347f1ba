/*
 * Carries out a Locale plug-in setting when the fire-setting broadcast arrives. It ignores any
 * other action, checks the intent and its bundle, and, only when LocaleBundle.isValid accepts the
 * bundle, writes the active, auto-play and auto-start flags to AppPrefs. It then sends three
 * refresh broadcasts so the matching widgets redraw with the new values.
 */
package com.fenlatec.rice.voice.text.locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlatec.rice.voice.text.flow.AppPrefs;

public class FireReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /*
         * Ignore any Intent other than the fire-setting action.
         */
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            // Returns before any checks, so other broadcasts sent to this receiver have no effect.
            return;
        }

        LocaleIntentHelper.checkIntent(intent);

        LocaleIntentHelper.checkBundle(intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));

        // Read again after the check; this copy is the one whose values are applied.
        final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

        // An invalid or missing bundle changes no preferences and sends no refresh broadcasts.
        if (LocaleBundle.isValid(bundle)) {
            final boolean cbActive = bundle.getBoolean(LocaleBundle.BOOLEAN_CB_ACTIVE);
            final boolean cbAutoPlay = bundle.getBoolean(LocaleBundle.BOOLEAN_CB_AUTO_PLAY);
            final boolean cbAutoStart = bundle.getBoolean(LocaleBundle.BOOLEAN_CB_AUTO_START);

            // All three preferences are written before the widgets are told to refresh, so the
            // widgets read the new values.
            AppPrefs.setActive(context, cbActive);
            AppPrefs.setAutoPlay(context, cbAutoPlay);
            AppPrefs.setAutoStartNewMessage(context, cbAutoStart);

            // Refresh the widgets.
            Intent updateIntent = new Intent();
            // There is one refresh action per preference; each goes out as an implicit broadcast
            // on its own fresh intent.
            updateIntent.setAction("com.example.voice.text.WIDGET_ONOFF_REFRESH");
            context.sendBroadcast(updateIntent);

            updateIntent = new Intent();
            updateIntent.setAction("com.example.voice.text.WIDGET_AUTO_PLAY_ONOFF_REFRESH");
            context.sendBroadcast(updateIntent);

            updateIntent = new Intent();
            updateIntent.setAction("com.example.voice.text.WIDGET_AUTO_START_ONOFF_REFRESH");
            context.sendBroadcast(updateIntent);
        }
    }
}
