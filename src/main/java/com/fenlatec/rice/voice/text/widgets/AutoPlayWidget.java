/*
 * Runs a home-screen toggle for the auto-play preference in AppPrefs. Broadcasts arrive in
 * onReceive, which either redraws the button from the stored value or flips that value and
 * redraws. Both paths rebuild the whole RemoteViews, re-arm the click so the next tap sends the
 * toggle action back to this receiver, apply the shared background theme, refresh
 * ControlNotification and push the views to every placed instance. The same icon is used in both
 * states: a white tint means on and a black tint means off.
 */
package com.fenlatec.rice.voice.text.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.notifications.ControlNotification;

import tuogol.textbyvoice.R;

public class AutoPlayWidget extends ThemedWidget {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            updateViews(context);
        } else if ("com.fenlatec.rice.voice.text.WIDGET_AUTO_PLAY_ONOFF_UPDATE".equals(action)) {
            toggleAndUpdate(context);
        } else if ("com.fenlatec.rice.voice.text.WIDGET_AUTO_PLAY_ONOFF_REFRESH".equals(action)) {
            updateViews(context);
        }
    }

    private void updateViews(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_auto_play);
        Intent playOnOff = new Intent(context, AutoPlayWidget.class);
        playOnOff.setAction("com.fenlatec.rice.voice.text.WIDGET_AUTO_PLAY_ONOFF_UPDATE");
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this action across
        // redraws rather than creating a new one each time.
        views.setOnClickPendingIntent(R.id.ib_onoff,
                PendingIntent.getBroadcast(context, 0, playOnOff, PendingIntent.FLAG_UPDATE_CURRENT));
        applyTheme(context, views);

        if (AppPrefs.isAutoPlay()) {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_play_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.WHITE);
        } else {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_play_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.BLACK);
        }
        // The notification is refreshed on plain redraws too, not only after a toggle.
        ControlNotification.INSTANCE.refresh(context);
        final ComponentName componentName = new ComponentName(context, AutoPlayWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }

    private void toggleAndUpdate(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_auto_play);
        Intent autoOnOff = new Intent(context, AutoPlayWidget.class);
        autoOnOff.setAction("com.fenlatec.rice.voice.text.WIDGET_AUTO_PLAY_ONOFF_UPDATE");
        views.setOnClickPendingIntent(R.id.ib_onoff,
                PendingIntent.getBroadcast(context, 0, autoOnOff, PendingIntent.FLAG_UPDATE_CURRENT));
        applyTheme(context, views);

        // The branch is chosen from the value before the flip but draws the new state: a stored
        // true gives a black tint, then false is written.
        if (AppPrefs.isAutoPlay()) {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_play_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.BLACK);
            AppPrefs.setAutoPlay(context, false);
        } else {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_play_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.WHITE);
            AppPrefs.setAutoPlay(context, true);
        }
        // Runs after the preference write, so the notification is refreshed only once the new
        // value is stored.
        ControlNotification.INSTANCE.refresh(context);
        final ComponentName componentName = new ComponentName(context, AutoPlayWidget.class);
        // The ComponentName form replaces the views of all instances of this provider in one call.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }
}
