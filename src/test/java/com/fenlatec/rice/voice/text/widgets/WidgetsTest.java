/*
 * Tests the home-screen widgets under Robolectric using widgets created by ShadowAppWidgetManager.
 * Each toggle widget gets an update broadcast first. Its ib_onoff image must then be tinted white
 * while its AppPrefs setting is on and black while it is off, both after a click and after the
 * setting changes elsewhere. The four-by-one widget's buttons are clicked to check the
 * InitActivity intents they launch. The beginNewText action is then followed through MainActivity
 * to its first prompt and a started speech recognizer. WidgetHost is installed as the manager's
 * shadow so that views sent by provider reach the created widgets.
 */
package com.fenlatec.rice.voice.text.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.activities.MainActivity;
import com.fenlatec.rice.voice.text.flow.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import tuogol.textbyvoice.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.WidgetHost.class)
public class WidgetsTest {

    /** The widget host's part: views sent for a provider reach each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id of the provider and reuses the per-id update, so each
            // widget's view is rebuilt from the same RemoteViews.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @After
    public void tearDown() {
        TestHost.close();
    }

    @Test
    public void toggleWidgetsDrawTheirStateToggleOnClickAndFollowTheSetting() {
        Application app = TestHost.app();
        // Each call pairs a widget and layout with a getter that reads the setting and a setter
        // that changes it outside the widget.
        check(app, OnOffWidget.class, R.layout.widget_on_off, AppPrefs::isActive, on -> AppPrefs.setActive(app, on));
        check(app, AutoPlayWidget.class, R.layout.widget_auto_play, AppPrefs::isAutoPlay, on -> AppPrefs.setAutoPlay(app, on));
        check(app, AutoStartWidget.class, R.layout.widget_auto_start, AppPrefs::isAutoStartNewMessage,
                on -> AppPrefs.setAutoStartNewMessage(app, on));
        check(app, DrivingWidget.class, R.layout.widget_driving, AppPrefs::isActiveWhenDriving,
                on -> AppPrefs.setActiveWhenDriving(app, on));
    }

    @Test
    public void fourByOneButtonsOpenTheAppAndListenStartsANewMessage() {
        Application app = TestHost.app();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(FourByOneWidget.class, R.layout.widget_four_by_one);

        // The background opens InitActivity with no action, which is a plain launch.
        widgets.getViewFor(id).findViewById(R.id.background).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), open.getComponent().getClassName());
        assertNull(open.getAction());

        widgets.getViewFor(id).findViewById(R.id.ib_listen).performClick();
        Intent listen = shadowOf(app).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), listen.getComponent().getClassName());
        assertEquals("beginNewText", listen.getAction());
        // InitActivity passes the beginNewText action on to MainActivity unchanged.
        Intent next = shadowOf(TestHost.open(InitActivity.class, listen)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("beginNewText", next.getAction());
        TestHost.startMain(next);
        // MainActivity's first prompt asks for a phone number or contact, and a recognizer intent
        // shows that listening started.
        assertEquals(app.getString(R.string.msg_say_phone_or_contact), shadowOf(TestHost.tts()).getLastSpokenText());
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    private void check(Application app, Class<? extends AppWidgetProvider> type, int layout,
                       BooleanSupplier setting, Consumer<Boolean> setElsewhere) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(type, layout);
        // An explicit update broadcast makes the provider draw from the current setting before the
        // first tint check.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        // The starting value is read rather than assumed, so the check holds whichever way the
        // setting begins.
        boolean before = setting.getAsBoolean();
        assertEquals(tint(before), button(widgets, id).getColorFilter());

        // A click must flip the stored setting and redraw the tint to match.
        button(widgets, id).performClick();
        TestHost.idle();
        assertEquals(!before, setting.getAsBoolean());
        assertEquals(tint(!before), button(widgets, id).getColorFilter());

        // Setting the old value back without a click must still redraw the widget. This also
        // leaves the setting as it was before the test.
        setElsewhere.accept(before);
        TestHost.idle();
        assertEquals(tint(before), button(widgets, id).getColorFilter());
    }

    private static ImageView button(ShadowAppWidgetManager widgets, int id) {
        return widgets.getViewFor(id).findViewById(R.id.ib_onoff);
    }

    private static PorterDuffColorFilter tint(boolean on) {
        // White means on and black means off, both with SRC_ATOP. assertEquals compares these
        // through PorterDuffColorFilter's equals, which checks color and mode.
        return new PorterDuffColorFilter(on ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
    }
}
