/*
 * Each test opens settings from the main screen's menu and then drives controls through
 * SettingsActivity's fields. The results are checked in AppPrefs, in FlowManager, on the main
 * screen's speech engine, in posted notifications and in widget broadcasts. openSettings keeps the
 * main screen and its engine in fields so that later steps can speak through it, and
 * messageFromNumber feeds that screen a new message. LanguageEngine replaces the engine's language
 * query with a static set that the language test fills. TestHost.close in tearDown resets the
 * shared host after each test.
 */
package com.fenlatec.rice.voice.text.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.flow.AppUtils;
import com.fenlatec.rice.voice.text.flow.FlowManager;
import com.fenlatec.rice.voice.text.models.Message;
import com.fenlatec.rice.voice.text.widgets.OnOffWidget;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import tuogol.textbyvoice.R;

/**
 * Opens settings from the main screen's menu and works each control, checking what it saves and
 * what it changes in FlowManager, the control notification and the widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.LanguageEngine.class)
public class SettingsActivityTest {
    /**
     * Set by openSettings; messageFromNumber and the mic-button clicks act on this screen.
     */
    private MainActivity main;
    /**
     * Captured before settings opens, so spoken-text and rate checks stay on the main screen's
     * engine, while the language test fetches the settings screen's engine again through
     * TestHost.tts().
     */
    private TextToSpeech mainTts;

    /** The engine's part: the languages it reports are those added to the shadow. */
    @Implements(TextToSpeech.class)
    public static class LanguageEngine extends ShadowTextToSpeech {
        /**
         * Robolectric creates shadow instances itself, so the set is static for a test to fill
         * before the engine exists; only the language test adds to it.
         */
        static final Set<Locale> languages = new HashSet<>();

        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            // Returns the live set, so locales added later are reported too.
            return languages;
        }
    }

    @After
    public void tearDown() {
        TestHost.close();
    }

    private SettingsActivity openSettings() {
        // The main screen starts first because settings is reached only through its menu item.
        main = TestHost.startMain(new Intent(Intent.ACTION_MAIN));
        mainTts = TestHost.tts();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return TestHost.open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** A message from a number with no contact arrives on the main screen; the flow starts over first. */
    private void messageFromNumber() {
        // The mic click restarts the flow, and the message then reaches the running screen through
        // onNewIntent; idling lets the screen speak its prompt.
        main.findViewById(R.id.micButton).performClick();
        Intent sms = new Intent("newSmsAction").putExtra("message", new Message("running late"))
                .putExtra("phoneNumber", "5551234");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, sms);
        TestHost.idle();
    }

    private static int imageOf(ImageView view) {
        // Drawables are compared by the resource id they were created from, since the ImageView
        // holds only the Drawable.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuOpensSettingsWithEveryControlLoadedFromPrefs() {
        Application app = TestHost.app();
        // Every value is written before settings opens, so the assertions below show what was
        // loaded, not what a control saved.
        AppPrefs.setActive(app, false);
        AppPrefs.setAutoPlay(app, true);
        AppPrefs.setUseTimeBlock(app, true);
        AppPrefs.setTimeStartHour(7);
        AppPrefs.setTimeStartMinute(30);
        AppPrefs.setVoiceSpeed(1.5f);
        AppPrefs.setSavedCall("ring");
        AppPrefs.setSignature("by voice");
        AppPrefs.setScreenTimeout(2);
        AppPrefs.setBackgroundWidgetColorIsDark(true);

        SettingsActivity s = openSettings();

        assertFalse(s.cb_active.isChecked());
        assertTrue(s.cb_auto_play.isChecked());
        assertFalse(s.cb_short_notation.isChecked());
        assertTrue(s.cb_call_phone.isChecked());
        // The seek bar holds the rate times ten: 1.5 shows as 15, and the speech-rate test's 20
        // reads back as 2.0.
        assertEquals(15, s.sb_speach_rate.getProgress());
        assertEquals(String.format(s.getString(R.string.settings_speech_rate_formatted), 1.5f), s.tv_speach_rate.getText().toString());
        assertEquals("ring", s.etxt_action_call.getText().toString());
        // No send word was saved, so its field stays empty.
        assertEquals("", s.etxt_action_send.getText().toString());
        assertEquals("by voice", s.etxt_signature.getText().toString());
        assertEquals(2, s.mTimeout.getSelectedItemPosition());
        assertTrue(s.btn_startTime.isEnabled());
        // With the time block on, the start button is enabled and shows 7:30 through formatTime,
        // while the end button, having no saved time, shows its label.
        assertEquals(AppUtils.formatTime(7, 30, s), s.btn_startTime.getText().toString());
        assertEquals(s.getString(R.string.settings_end_time), s.btn_endTime.getText().toString());
        // The background colour was never set and shows the light button, while the widget colour
        // was set dark.
        assertEquals(R.drawable.button_light, imageOf(s.btn_background_color));
        assertEquals(R.drawable.button_dark, imageOf(s.btn_widget_background_color));
        // Loading writes nothing back and shows no warning.
        assertFalse(AppPrefs.isActive());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachCheckboxSavesItsSettingAndAppliesIt() {
        SettingsActivity s = openSettings();
        // LinkedHashMap keeps the clicks in this order, so cb_active is flipped first, while it is
        // still checked, which the warning check below relies on.
        Map<CheckBox, BooleanSupplier> saved = new LinkedHashMap<>();
        saved.put(s.cb_active, AppPrefs::isActive);
        saved.put(s.cb_auto_play, AppPrefs::isAutoPlay);
        saved.put(s.cb_auto_play_driving, AppPrefs::isActiveWhenDriving);
        saved.put(s.cb_normal, AppPrefs::isNormal);
        saved.put(s.cb_vibrate, AppPrefs::isVibrate);
        saved.put(s.cb_silent, AppPrefs::isInSilent);
        saved.put(s.cb_time, AppPrefs::isUseTimeBlock);
        saved.put(s.cb_short_notation, AppPrefs::isUseShortNotation);
        saved.put(s.cb_increase_delay, AppPrefs::isIncreaseDelay);
        saved.put(s.cb_ask_to_try_again, AppPrefs::isAskToTryAgain);
        saved.put(s.cb_speakerphone, AppPrefs::isSpeakerphoneOnAutomatically);
        saved.put(s.cb_auto_start, AppPrefs::isAutoStartNewMessage);
        saved.put(s.cb_control_notification, AppPrefs::isControlNotificationKey);
        saved.put(s.cb_message_queue, AppPrefs::isMessagingQueueVisible);
        saved.put(s.cb_call_phone, AppPrefs::isAskPhoneCall);
        for (Map.Entry<CheckBox, BooleanSupplier> box : saved.entrySet()) {
            boolean before = box.getKey().isChecked();
            box.getKey().performClick();
            // The assertion message is the box's resource entry name, so a failure points at the
            // control.
            assertEquals(s.getResources().getResourceEntryName(box.getKey().getId()), !before, box.getValue().getAsBoolean());
        }
        // Lets any work the clicks posted run before the dialog, notification and broadcast
        // checks.
        TestHost.idle();

        // cb_active was on, so the first click turned it off without a warning; turning it on warns.
        assertNull(ShadowDialog.getLatestDialog());
        // This click turns cb_active back on, which shows the warning with the app name filled
        // into its message.
        s.cb_active.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(String.format(Locale.getDefault(), s.getString(R.string.app_warning_message), s.getString(R.string.app_name)),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());

        // The control notification follows its box.
        NotificationManager notifications = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loop left the control-notification box checked, so exactly one notification is
        // posted, and unchecking the box removes it.
        assertEquals(1, shadowOf(notifications).size());
        s.cb_control_notification.performClick();
        assertEquals(0, shadowOf(notifications).size());

        // Widgets were told to redraw.
        boolean redrawn = false;
        // Looks through every broadcast for a widget update addressed to OnOffWidget.
        for (Intent sent : shadowOf(TestHost.app()).getBroadcastIntents()) {
            redrawn |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && OnOffWidget.class.getName().equals(sent.getComponent().getClassName());
        }
        assertTrue(redrawn);

        // FlowManager now prompts in short notation.
        main.findViewById(R.id.micButton).performClick();
        // The prompt is read from the main screen's engine, so the short-notation setting reached
        // the running FlowManager without a restart.
        assertEquals(s.getString(R.string.msg_begin), shadowOf(mainTts).getLastSpokenText());
    }

    private static void pickTime(SettingsActivity s, String tag, int hour, int minute) {
        // Idles so the picker's DialogFragment is attached under its tag, then sets the radial
        // picker and taps done, as a user would.
        TestHost.idle();
        View picker = ((DialogFragment) s.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        ((RadialPickerLayout) picker.findViewById(R.id.time_picker)).setTime(hour, minute);
        picker.findViewById(R.id.done_button).performClick();
    }

    @Test
    public void timeButtonsFollowTheBlockPickAndClearTheirBounds() {
        SettingsActivity s = openSettings();
        // The time block starts off, so both buttons are disabled.
        assertFalse(s.btn_startTime.isEnabled() || s.btn_endTime.isEnabled());
        s.cb_time.performClick();
        assertTrue(s.btn_startTime.isEnabled() && s.btn_endTime.isEnabled());

        s.btn_startTime.performClick();
        pickTime(s, "START_TIME_PICKER", 7, 30);
        s.btn_endTime.performClick();
        pickTime(s, "END_TIME_PICKER", 22, 15);
        assertEquals(Arrays.asList(7, 30, 22, 15), Arrays.asList(AppPrefs.getTimeStartHour(), AppPrefs.getTimeStartMinute(),
                AppPrefs.getTimeEndHour(), AppPrefs.getTimeEndMinute()));
        assertEquals(AppUtils.formatTime(7, 30, s), s.btn_startTime.getText().toString());
        assertEquals(AppUtils.formatTime(22, 15, s), s.btn_endTime.getText().toString());

        // A long click clears only the start bound, setting both its hour and minute to -1 and
        // restoring the button label; the end bound keeps 22.
        assertTrue(s.btn_startTime.performLongClick());
        assertEquals(-1, AppPrefs.getTimeStartHour());
        assertEquals(-1, AppPrefs.getTimeStartMinute());
        assertEquals(s.getString(R.string.settings_start_time), s.btn_startTime.getText().toString());
        assertEquals(22, AppPrefs.getTimeEndHour());

        // Turning the block off disables both buttons again; whether the saved end time survives
        // is not checked.
        s.cb_time.performClick();
        assertFalse(s.btn_startTime.isEnabled() || s.btn_endTime.isEnabled());
    }

    @Test
    public void speechRateAndActionWordsReachFlowManagerAndSignatureSaves() {
        SettingsActivity s = openSettings();
        // setProgress alone does not save; the rate is saved when onStopTrackingTouch is called as
        // the finger lifts, and progress 20 becomes 2.0.
        s.sb_speach_rate.setProgress(20);
        s.onStopTrackingTouch(s.sb_speach_rate);
        assertEquals(2.0f, AppPrefs.getVoiceSpeed(), 0f);
        assertEquals(String.format(s.getString(R.string.settings_speech_rate_formatted), 2.0f), s.tv_speach_rate.getText().toString());
        // Reads the framework TextToSpeech's private mParams bundle, where a rate of 2.0 is kept
        // as 200.
        Bundle engine = ReflectionHelpers.getField(mainTts, "mParams");
        assertEquals(200, engine.getInt("rate"));

        s.etxt_action_read.setText("hear");
        s.etxt_action_ignore.setText("skip");
        // The ignore word becomes blank spaces, which are stored as typed, while the prompt below
        // falls back to the default action_ignore word.
        s.etxt_action_ignore.setText("  ");
        s.etxt_signature.setText("by voice");
        // The text fields save on every change, with no save button involved.
        assertEquals("hear", AppPrefs.getSavedRead());
        assertEquals("  ", AppPrefs.getSavedIgnore());
        assertEquals("by voice", AppPrefs.getSignature());

        // The digits of a number are read one step faster, then FlowManager's rate is restored.
        messageFromNumber();
        // Back at 200 after the number's digits are read faster, which shows the rate from
        // FlowManager was restored.
        assertEquals(200, engine.getInt("rate"));
        // The prompt uses the custom read word "hear" but the default ignore word, because the
        // saved one is blank.
        assertEquals(String.format(Locale.getDefault(), s.getString(R.string.msg_you_can_say_read_ignore_exit),
                "hear", s.getString(R.string.action_ignore), s.getString(R.string.action_exit)),
                shadowOf(mainTts).getLastSpokenText());
    }

    @Test
    public void timeoutLanguageHelpAndColourTogglesSave() {
        // Two locales are reported, so the language spinner ends up with two entries.
        LanguageEngine.languages.addAll(Arrays.asList(Locale.US, Locale.FRANCE));
        SettingsActivity s = openSettings();
        // Spinner selection callbacks arrive through the looper, so the test idles before reading
        // the saved timeout.
        s.mTimeout.setSelection(4);
        TestHost.idle();
        assertEquals(4, AppPrefs.getScreenTimeout());

        // The language row stays hidden until the settings screen's engine reports a successful
        // init.
        assertEquals(View.GONE, s.mLanguageWrapper.getVisibility());
        shadowOf(TestHost.tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, s.mLanguageWrapper.getVisibility());
        assertEquals(2, s.mLanguageSpinner.getCount());
        // Picks whichever entry is not selected, so that the selection actually changes.
        int other = s.mLanguageSpinner.getSelectedItemPosition() == 0 ? 1 : 0;
        s.mLanguageSpinner.setSelection(other);
        TestHost.idle();
        assertEquals(s.mLanguageSpinner.getItemAtPosition(other), AppPrefs.getLocale());

        s.iv_voice_search.performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(s.getString(R.string.voice_search_title),
                ((TextView) help.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // One tap on the button turns the background colour dark, sets the repeat preference and
        // makes FlowManager read automatically; a tap on the surrounding container turns all of
        // that back.
        s.btn_background_color.performClick();
        assertEquals(R.drawable.button_dark, imageOf(s.btn_background_color));
        assertTrue(AppPrefs.isBackgroundColorRepeat());
        assertTrue(FlowManager.INSTANCE.isReadAutomatically());
        s.backgroundColorContainer.performClick();
        assertEquals(R.drawable.button_light, imageOf(s.btn_background_color));
        assertFalse(FlowManager.INSTANCE.isReadAutomatically());

        // A tap on the widget colour button switches it from dark to light and saves false.
        s.btn_widget_background_color.performClick();
        assertEquals(R.drawable.button_light, imageOf(s.btn_widget_background_color));
        assertFalse(AppPrefs.isBackgroundWidgetColorIsDark());
        boolean redrawn = false;
        for (Intent sent : shadowOf(TestHost.app()).getBroadcastIntents()) {
            // The four-by-one widget refresh is matched by its action string alone.
            redrawn |= "com.fenlatec.rice.voice.text.WIDGET_FOUR_BY_ONE_REFRESH".equals(sent.getAction());
        }
        assertTrue(redrawn);
    }
}
