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

/**
 * Runs a home-screen power toggle for the app-wide active preference in AppPrefs. onReceive sends
 * the system update and the refresh action to a plain redraw, and sends the toggle action to a
 * flip followed by a redraw. Both paths recreate the RemoteViews, wire the power button to
 * broadcast the toggle back to this receiver, apply the ThemedWidget background, refresh
 * ControlNotification and replace the views on every instance. The power icon is tinted white
 * while the app is active and black while it is not.
 */
public class OnOffWidget extends ThemedWidget {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            updateViews(context);
        } else if ("com.fenlatec.rice.voice.text.WIDGET_ONOFF_UPDATE".equals(action)) {
            toggleAndUpdate(context);
        } else if ("com.fenlatec.rice.voice.text.WIDGET_ONOFF_REFRESH".equals(action)) {
            updateViews(context);
        }
    }

    private void updateViews(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_on_off);
        Intent playOnOff = new Intent(context, OnOffWidget.class);
        playOnOff.setAction("com.fenlatec.rice.voice.text.WIDGET_ONOFF_UPDATE");
        // The click binding is repeated on each rebuild, because a freshly built RemoteViews
        // carries no handler until one is set.
        views.setOnClickPendingIntent(R.id.ib_onoff,
                PendingIntent.getBroadcast(context, 0, playOnOff, PendingIntent.FLAG_UPDATE_CURRENT));
        applyTheme(context, views);
        // Only reads the flag; active gives a white tint.
        if (AppPrefs.isActive()) {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_power_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.WHITE);
        } else {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_power_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.BLACK);
        }
        ControlNotification.INSTANCE.refresh(context);
        final ComponentName componentName = new ComponentName(context, OnOffWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }

    private void toggleAndUpdate(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_on_off);
        Intent autoOnOff = new Intent(context, OnOffWidget.class);
        autoOnOff.setAction("com.fenlatec.rice.voice.text.WIDGET_ONOFF_UPDATE");
        views.setOnClickPendingIntent(R.id.ib_onoff,
                PendingIntent.getBroadcast(context, 0, autoOnOff, PendingIntent.FLAG_UPDATE_CURRENT));
        applyTheme(context, views);

        // The tint shows the value about to be stored. If the flag was active, the icon is tinted
        // black and the flag is set to false.
        if (AppPrefs.isActive()) {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_power_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.BLACK);
            AppPrefs.setActive(context, false);
        } else {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_power_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.WHITE);
            AppPrefs.setActive(context, true);
        }
        // Runs after the flag is written, so the notification refresh comes after the new active
        // state is stored.
        ControlNotification.INSTANCE.refresh(context);
        final ComponentName componentName = new ComponentName(context, OnOffWidget.class);
        // Sends the views to all instances of this provider at once.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }
}
