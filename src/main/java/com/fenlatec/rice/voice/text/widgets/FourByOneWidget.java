/*
 * Keeps a four-by-one launcher widget bound to InitActivity. A listen button starts the activity
 * with the "beginNewText" action, and a tap on the background opens it with no action. Both
 * onUpdate and onReceive build a RemoteViews, bind the two click intents, apply a dark or light
 * theme to the text and background, and push the result to each widget id. onReceive does this for
 * every broadcast before calling super, so an update broadcast redraws twice: once here and once
 * in onUpdate.
 */
package com.fenlatec.rice.voice.text.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.flow.AppPrefs;

import tuogol.textbyvoice.R;

public class FourByOneWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews object is built and sent to every id in appWidgetIds, so all instances
        // look the same.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_four_by_one);
        bindClickIntents(context, remoteViews);

        applyTheme(context, remoteViews);
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_four_by_one);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The id list comes from the manager rather than from the intent, so any broadcast redraws
        // every placed instance. When none are placed, the array is empty and the loop does
        // nothing.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        bindClickIntents(context, remoteViews);

        applyTheme(context, remoteViews);
        for (int i = 0; i < ids.length; i++) {
            appWidgetManager.updateAppWidget(ids[i], remoteViews);
        }
        // super.onReceive then dispatches standard widget actions, which is how onUpdate is
        // reached.
        super.onReceive(context, intent);
    }

    private void bindClickIntents(Context context, RemoteViews remoteViews) {
        Intent textIntent = new Intent(context, InitActivity.class);
        textIntent.setAction("beginNewText");
        // The activity is started from outside any existing task, so the new-task flag is added.
        textIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.ib_listen,
                PendingIntent.getActivity(context, 0, textIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent mainIntent = new Intent(context, InitActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes 0 and 1 keep the two activity PendingIntents as separate records.
        remoteViews.setOnClickPendingIntent(R.id.background,
                PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Unlike ThemedWidget.applyTheme, this also sets the label color: white on the dark background
     * and black on the light one.
     */
    private void applyTheme(Context context, RemoteViews remoteViews) {
        if (AppPrefs.isBackgroundWidgetColorIsDark()) {
            remoteViews.setTextColor(R.id.text, Color.WHITE);
            remoteViews.setInt(R.id.background, "setBackgroundResource", R.drawable.voice_text_bg);
        } else {
            remoteViews.setTextColor(R.id.text, Color.BLACK);
            remoteViews.setInt(R.id.background, "setBackgroundResource", R.drawable.voice_text_light_bg);
        }
    }
}
