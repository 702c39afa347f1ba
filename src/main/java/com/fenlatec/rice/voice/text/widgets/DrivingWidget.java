/*
 * Runs a home-screen toggle for the active-when-driving preference in AppPrefs. A system update or
 * the driving refresh action redraws the button from the current value. The driving toggle action
 * inverts that value, then redraws to match. Each redraw builds new RemoteViews, wires the button
 * to send the toggle action back to this receiver, applies the ThemedWidget background, refreshes
 * ControlNotification and replaces the views of every instance. On and off share one car icon and
 * differ only in tint, white for on and black for off.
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

public class DrivingWidget extends ThemedWidget {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            updateViews(context);
        } else if ("com.fenlatec.rice.voice.text.WIDGET_DRIVING_ONOFF_UPDATE".equals(action)) {
            toggleAndUpdate(context);
        } else if ("com.fenlatec.rice.voice.text.WIDGET_DRIVING_ONOFF_REFRESH".equals(action)) {
            updateViews(context);
        }
    }

    private void updateViews(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_driving);
        Intent drivingOnOff = new Intent(context, DrivingWidget.class);
        drivingOnOff.setAction("com.fenlatec.rice.voice.text.WIDGET_DRIVING_ONOFF_UPDATE");
        // Request code 0 plus FLAG_UPDATE_CURRENT keeps one PendingIntent for the toggle action,
        // with its extras refreshed rather than duplicated.
        views.setOnClickPendingIntent(R.id.ib_onoff,
                PendingIntent.getBroadcast(context, 0, drivingOnOff, PendingIntent.FLAG_UPDATE_CURRENT));
        applyTheme(context, views);

        // This redraw only reflects the stored flag; a true value tints the icon white.
        if (AppPrefs.isActiveWhenDriving()) {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_car_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.WHITE);
        } else {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_car_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.BLACK);
        }
        ControlNotification.INSTANCE.refresh(context);
        final ComponentName componentName = new ComponentName(context, DrivingWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }

    private void toggleAndUpdate(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_driving);
        Intent drivingOnOff = new Intent(context, DrivingWidget.class);
        drivingOnOff.setAction("com.fenlatec.rice.voice.text.WIDGET_DRIVING_ONOFF_UPDATE");
        views.setOnClickPendingIntent(R.id.ib_onoff,
                PendingIntent.getBroadcast(context, 0, drivingOnOff, PendingIntent.FLAG_UPDATE_CURRENT));
        applyTheme(context, views);

        // Picks the tint for the state being switched to, then stores it. If the flag was true,
        // the icon is tinted black and false is written.
        if (AppPrefs.isActiveWhenDriving()) {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_car_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.BLACK);
            AppPrefs.setActiveWhenDriving(context, false);
        } else {
            views.setImageViewResource(R.id.ib_onoff, R.mipmap.ic_widget_car_black);
            views.setInt(R.id.ib_onoff, "setColorFilter", Color.WHITE);
            AppPrefs.setActiveWhenDriving(context, true);
        }
        // Placed after the write so the notification refresh comes after the new driving state is
        // stored.
        ControlNotification.INSTANCE.refresh(context);
        final ComponentName componentName = new ComponentName(context, DrivingWidget.class);
        // Updates all instances of this provider in one call.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
    }
}
