/*
 * Drives the app's incoming-text path under Robolectric. Each test sends a broadcast to the
 * application, idles through TestHost, and checks which activity the receiver started, then
 * launches it. From there it compares the spoken prompts and feeds spoken commands back with say.
 * Preferences decide whether a text gets through, together with shadows of the audio, telephony
 * and connectivity services and the JVM's default time zone. setUp registers TestContent,
 * refreshes FlowManager and clears the SMS shadow, and tearDown closes TestHost, so no test
 * inherits another's screen or sent text.
 */
package com.fenlatec.rice.voice.text.receivers;

import static com.fenlatec.rice.voice.text.TestHost.say;
import static com.fenlatec.rice.voice.text.TestHost.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.fenlatec.rice.voice.text.TestContent;
import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.activities.MainActivity;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.flow.FlowManager;
import com.fenlatec.rice.voice.text.flow.Preferences;
import com.fenlatec.rice.voice.text.models.Message;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import tuogol.textbyvoice.R;

/**
 * Incoming texts: the SMS and test broadcasts through the receivers' filters to InitActivity and
 * the main screen, and the unread-messages control.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingTextTest {
    /**
     * The application from TestHost. Receivers get broadcasts through it, and its shadow records
     * the activities they start.
     */
    private Application app;
    /**
     * Fetched anew in each setUp. Tests change the filter settings through it before delivering a
     * text.
     */
    private Preferences prefs;

    @Before
    public void setUp() {
        app = TestHost.app();
        TestContent.register();
        // FlowManager outlives each test; its read-automatically flag follows the fresh settings.
        FlowManager.INSTANCE.refreshReadAutomatically();
        prefs = Preferences.getInstance(app);
        // The default SmsManager's shadow keeps the last sent text, so it is cleared here. The
        // reply test then sees only what it sent itself.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        TestHost.close();
    }

    /** Delivers a text from John Smith; returns the InitActivity intent the receiver started, or null. */
    private Intent receiveSms() {
        app.sendBroadcast(TestHost.smsReceived("8015550147", "Running late"));
        // Idling before the lookup lets the receiver's queued work start its activity first.
        // Without it, a text that passes could still show as null.
        TestHost.idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call.
        Intent started = shadowOf(app).getNextStartedActivity();
        // Null means the receiver's filters held the text back. Anything that was started must be
        // InitActivity.
        if (started != null) {
            assertEquals(InitActivity.class.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    private static String lastSpoken() {
        List<String> spoken = spoken();
        // Throws IndexOutOfBoundsException when nothing has been spoken, since the index is then
        // -1.
        return spoken.get(spoken.size() - 1);
    }

    @Test
    public void smsIsAnnouncedReadAgainAndRepliedTo() {
        TestHost.startThroughInit(receiveSms());
        assertTrue(spoken().contains("New message from John Smith."));
        assertEquals("You can say read, ignore or exit.", lastSpoken());
        say("read");
        assertTrue(spoken().contains("The message says: Running late"));
        assertEquals("You can say repeat, reply, call or dismiss.", lastSpoken());
        // count is the index of the next line to be spoken, so the message must be the very next
        // thing said after repeat. A line already in the list from read does not count.
        int count = spoken().size();
        say("repeat");
        assertEquals("The message says: Running late", spoken().get(count));
        say("reply");
        assertEquals("Speak your message.", lastSpoken());
        say("on my way");
        say("send");
        // The reply goes to the number the text came from, 8015550147, and carries the dictated
        // words.
        assertEquals("8015550147", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("on my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void receiverPassesOnlyWhatTheSettingsAllow() {
        // With the fresh settings a text passes. Each block below changes one condition, checks
        // that it stops the text, then allows the text again.
        assertNotNull(receiveSms());
        prefs.setBoolean("isActive", false);
        assertNull(receiveSms());
        // Driving mode lets a text through while isActive stays off, but only once the driving
        // flag is also set.
        prefs.setBoolean("isActiveWhenDriving", true);
        prefs.setBoolean("com.mobiletrialware.voicetext.WE_AR_DRIVING", true);
        assertNotNull(receiveSms());
        // Restored so that each later check fails only on the condition it tests.
        prefs.setBoolean("isActive", true);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A vibrating ringer holds texts back until isVibrate allows them.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(receiveSms());
        prefs.setBoolean("isVibrate", true);
        assertNotNull(receiveSms());

        // Local time is set to noon, so the blocks are checked whatever the hour of the run.
        TimeZone saved = TimeZone.getDefault();
        // The offset makes the local hour 12 for any UTC hour. At 20 UTC the offset is 12 - 20 =
        // -8 hours, and 20 - 8 = 12. Minutes stay as they are, so local time is 12:MM, which is
        // why every block below uses whole hours.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        try {
            prefs.setBoolean("useTimeBlock", true);
            // Noon falls inside 10 to 14. A start of 11 with an end of 10 wraps past midnight and
            // so covers noon. Only 22 to 6 leaves noon free, so only that text passes.
            assertFalse(passesWithBlock(10, 14));
            assertFalse(passesWithBlock(11, 10));
            assertTrue(passesWithBlock(22, 6));
            // At two in the morning a span across midnight is blocked on its morning side too.
            TimeZone.setDefault(new SimpleTimeZone((26 - utcHour) % 24 * 3600000, "two"));
            assertFalse(passesWithBlock(21, 7));
            // The test broadcast is held back by the same time block.
            app.sendBroadcast(new Intent("com.tuogol.inc.testing.TEST_MESSAGE").putExtra("test", true));
            TestHost.idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Restored in finally because the default zone is shared by the whole JVM. A failed
            // assertion would otherwise leave later tests on the shifted clock.
            TimeZone.setDefault(saved);
        }
        // Turned off so the call-state and network checks below are not caught by the last time
        // block.
        prefs.setBoolean("useTimeBlock", false);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call holds texts back, and returning to idle lets them through again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(receiveSms());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull(receiveSms());

        // With no active network, both a real SMS and the test broadcast are held back. The
        // network is not restored because the test ends here.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(receiveSms());
        app.sendBroadcast(new Intent("com.tuogol.inc.testing.TEST_MESSAGE").putExtra("test", true));
        TestHost.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sets a block from startHour:00 to endHour:00 and reports whether a delivered text started
     * InitActivity. Callers must already have useTimeBlock on.
     */
    private boolean passesWithBlock(int startHour, int endHour) {
        prefs.setInt("timeStartHour2", startHour);
        prefs.setInt("timeStartMinute2", 0);
        prefs.setInt("timeEndHour2", endHour);
        prefs.setInt("timeEndMinute2", 0);
        return receiveSms() != null;
    }

    @Test
    public void withAutoPlayATextOnTheOpenScreenIsReadAtOnceUnlessAnotherIsUnderWay() {
        prefs.setBoolean("autoPlay", true);
        MainActivity main = TestHost.startMain(new Intent());
        // The receiver's intent opens InitActivity. The activity that InitActivity forwards to is
        // handed to the already open main screen as a new intent, instead of starting a second
        // screen.
        Intent next = shadowOf(TestHost.open(InitActivity.class, receiveSms())).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        TestHost.idle();
        // With autoPlay the text is spoken without a read command, and the screen then offers its
        // four replies.
        assertTrue(spoken().contains("Running late"));
        assertEquals("You can say repeat, reply, call or dismiss.", lastSpoken());

        // The second text arrives while the first is still waiting for a command. Nothing new is
        // spoken, so the count stays the same.
        int count = spoken().size();
        next = shadowOf(TestHost.open(InitActivity.class, receiveSms())).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        TestHost.idle();
        assertEquals(count, spoken().size());
    }

    @Test
    public void testBroadcastsAreReadAtOnceWithAutoPlayAndCallReachesTheSender() {
        prefs.setBoolean("autoPlay", true);
        String[] actions = {"TEST_MESSAGE", "TEST_MESSAGE_FROM_CONTACT", "ACTION_LONG_MESSAGE", "ACTION_ONE_MINUTES",
                "ACTION_FIVE_MINUTES", "ACTION_TWO_IN_A_ROW_1", "ACTION_TWO_IN_A_ROW_2"};
        for (String action : actions) {
            // Closed first so each broadcast starts with no screen open.
            TestHost.close();
            app.sendBroadcast(new Intent("com.tuogol.inc.testing." + action).putExtra("test", true));
            TestHost.idle();
            Intent init = shadowOf(app).getNextStartedActivity();
            // The expected text comes from the message parcel in InitActivity's intent rather than
            // being fixed here.
            Message message = init.getParcelableExtra("message");
            TestHost.startThroughInit(init);
            // The action is passed as the assertion message, so a failure names the broadcast.
            assertTrue(action, spoken().contains(message.getText()));
            assertEquals(action, "You can say repeat, reply, call or dismiss.", lastSpoken());
        }
        // call after the last broadcast dials that message's sender, as a tel: URI with
        // ACTION_CALL.
        say("call");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8015550147", call.getDataString());
    }

    @Test
    public void unreadMessagesAreReadOneAfterAnother() {
        long now = System.currentTimeMillis();
        // Texts are offered newest first. First, one second old from 8015550147, is announced
        // before Second and Third.
        TestContent.addUnread(3, "8015550147", "First", now - 1000);
        TestContent.addUnread(2, "801-555-0199", "Second", now - 2000);
        TestContent.addUnread(1, "8015559999", "Third", now - 3000);
        MainActivity main = TestHost.startMain(new Intent());
        main.findViewById(R.id.messagesButton).performClick();
        TestHost.idle();
        assertTrue(spoken().contains("New message from John Smith."));

        // ignore moves on without reading. read and then dismiss handle the second text. The third
        // number matches no contact, so the number is announced instead of a name.
        say("ignore");
        assertTrue(spoken().contains("New message from Jane Smith."));
        say("read");
        assertTrue(spoken().contains("The message says: Second"));
        say("dismiss");
        assertTrue(spoken().contains("New message from phone number"));

        // A second click, after all three texts were offered, finds none left.
        main.findViewById(R.id.messagesButton).performClick();
        TestHost.idle();
        assertEquals("There are no more messages to read.", lastSpoken());
        say("exit");
        assertTrue(main.isFinishing());

        // Read automatically on open: the screen says so once its engine is ready.
        TestHost.close();
        AppPrefs.setBackgroundColorRepeat(true);
        // Refreshed after the setting changes, as in setUp, so FlowManager holds the new value
        // before the screen opens.
        FlowManager.INSTANCE.refreshReadAutomatically();
        TestHost.startMain(new Intent());
        // The texts were handled earlier in this test, so the automatic read finds none.
        assertEquals("There are no more messages to read.", lastSpoken());
    }
}
