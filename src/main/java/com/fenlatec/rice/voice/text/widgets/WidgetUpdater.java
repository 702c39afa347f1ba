/*
 * Refreshes the app's home-screen widgets by sending one explicit update broadcast per provider
 * class, in a fixed order of five. The static updateWidgets entry point fetches the
 * AppWidgetManager once and passes it to each private helper. Each helper looks up that provider's
 * placed widget ids and sends them with the standard update action. Every step reads the
 * application context from ContextKeeper, so all of it depends on the context that holder keeps.
 */
package com.fenlatec.rice.voice.text.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.tuogol.kotlinutils.ContextKeeper;
import com.tuogol.kotlinutils.Logger;

public final class WidgetUpdater {
   /**
    * Singleton that lets the static entry point reach the private helpers; it is assigned in the
    * static initializer below.
    */
   public static final WidgetUpdater INSTANCE;

   /**
    * Private, so INSTANCE stays the only instance.
    */
   private WidgetUpdater() {
   }

   // Sends an APPWIDGET_UPDATE broadcast to every widget type of the app.
   public static final void updateWidgets() {
      Logger.log("WidgetUpdater:updateWidgets()");
      // One manager lookup is shared by all five helpers.
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ContextKeeper.Companion.getContext());
      INSTANCE.updateAutoPlayWidget(appWidgetManager);
      INSTANCE.updateAutoStartWidget(appWidgetManager);
      INSTANCE.updateDrivingWidget(appWidgetManager);
      INSTANCE.updateOnOffWidget(appWidgetManager);
      INSTANCE.updateFourByOneWidget(appWidgetManager);
   }

   private final void updateAutoPlayWidget(AppWidgetManager appWidgetManager) {
      // The intent targets this one provider class, so only that provider receives the broadcast,
      // not every receiver listening for the update action.
      Intent intent = new Intent(ContextKeeper.Companion.getContext(), AutoPlayWidget.class);
      intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      // The key is the value of AppWidgetManager.EXTRA_APPWIDGET_IDS. With no placed widgets of
      // this type, the array is empty and the broadcast is still sent.
      intent.putExtra("appWidgetIds", appWidgetManager.getAppWidgetIds(new ComponentName(ContextKeeper.Companion.getContext(), AutoPlayWidget.class)));
      ContextKeeper.Companion.getContext().sendBroadcast(intent);
   }

   private final void updateAutoStartWidget(AppWidgetManager appWidgetManager) {
      Intent intent = new Intent(ContextKeeper.Companion.getContext(), AutoStartWidget.class);
      intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      intent.putExtra("appWidgetIds", appWidgetManager.getAppWidgetIds(new ComponentName(ContextKeeper.Companion.getContext(), AutoStartWidget.class)));
      ContextKeeper.Companion.getContext().sendBroadcast(intent);
   }

   private final void updateDrivingWidget(AppWidgetManager appWidgetManager) {
      Intent intent = new Intent(ContextKeeper.Companion.getContext(), DrivingWidget.class);
      intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      intent.putExtra("appWidgetIds", appWidgetManager.getAppWidgetIds(new ComponentName(ContextKeeper.Companion.getContext(), DrivingWidget.class)));
      ContextKeeper.Companion.getContext().sendBroadcast(intent);
   }

   private final void updateOnOffWidget(AppWidgetManager appWidgetManager) {
      Intent intent = new Intent(ContextKeeper.Companion.getContext(), OnOffWidget.class);
      intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      intent.putExtra("appWidgetIds", appWidgetManager.getAppWidgetIds(new ComponentName(ContextKeeper.Companion.getContext(), OnOffWidget.class)));
      ContextKeeper.Companion.getContext().sendBroadcast(intent);
   }

   private final void updateFourByOneWidget(AppWidgetManager appWidgetManager) {
      Intent intent = new Intent(ContextKeeper.Companion.getContext(), FourByOneWidget.class);
      intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      intent.putExtra("appWidgetIds", appWidgetManager.getAppWidgetIds(new ComponentName(ContextKeeper.Companion.getContext(), FourByOneWidget.class)));
      ContextKeeper.Companion.getContext().sendBroadcast(intent);
   }

   static {
      // Runs during class initialization, so INSTANCE is set before any call to updateWidgets can
      // use it.
      INSTANCE = new WidgetUpdater();
   }
}
