/*
 * Runs a home-screen toggle for the auto-start-on-new-message preference in AppPrefs. onReceive
 * routes the system update and the refresh action to a plain redraw, and routes the toggle action
 * to a flip followed by a redraw. Each path rebuilds the RemoteViews from scratch, binds the
 * button to broadcast the toggle action back to this class, applies the background from
 * ThemedWidget, refreshes ControlNotification and updates every instance. One icon is shown in
 * both states, tinted white when the preference is on and black when it is off.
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

public class AutoStartWidget extends ThemedWidget {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            updateViews(context);
        } else if ("com.fenlatec.rice.voice.text.WIDGET_AUTO_START_ONOFF_UPDATE".equals(action)) {
            toggleAndUpdate(context);
        } else if ("com.fenlatec.rice.voice.text.WIDGET_AUTO_START_ONOFF_REFRESH".equals(action)) {
            updateViews(context);
        }
    }

    private void updateViews(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_auto_start);
        Intent autoOnOff = new Intent(context, AutoStartWidget.class);
        autoOnOff.setAction("com.fenlatec.rice.voice.text.WIDGET_AUTO_START_ONOFF_UPDATE");
        // The click must be bound on every rebuild, because the RemoteViews pushed below replaces
        // the previous one, including its click handler.
        views.setOnClickPendingIntent(R.id.ib_onoff,
                PendingIntent.getBroadcast(context, 0, autoOnOff, PendingIntent.FLAG_UPDATE_CURRENT));
        applyTheme(context, views);

        // Reads the stored value without changing it; true gives a white tint and false a black
        // tint.
        if (AppPrefs.isAutoStartNewMessage()) {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_auto_start_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.WHITE);
        } else {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_auto_start_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.BLACK);
        }
        ControlNotification.INSTANCE.refresh(context);
        final ComponentName componentName = new ComponentName(context, AutoStartWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }

    private void toggleAndUpdate(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_auto_start);
        Intent autoOnOff = new Intent(context, AutoStartWidget.class);
        autoOnOff.setAction("com.fenlatec.rice.voice.text.WIDGET_AUTO_START_ONOFF_UPDATE");
        views.setOnClickPendingIntent(R.id.ib_onoff,
                PendingIntent.getBroadcast(context, 0, autoOnOff, PendingIntent.FLAG_UPDATE_CURRENT));
        applyTheme(context, views);

        // The tint is picked for the opposite of the current value before the value is flipped.
        // For example, if the value is false, the icon is tinted white and true is stored.
        if (AppPrefs.isAutoStartNewMessage()) {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_auto_start_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.BLACK);
            AppPrefs.setAutoStartNewMessage(context, false);
        } else {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_auto_start_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.WHITE);
            AppPrefs.setAutoStartNewMessage(context, true);
        }
        // Comes after the preference is written, so the notification refresh follows the stored
        // change.
        ControlNotification.INSTANCE.refresh(context);
        final ComponentName componentName = new ComponentName(context, AutoStartWidget.class);
        // Every placed instance of this provider receives the same views.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }
}
