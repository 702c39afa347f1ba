package com.fenlatec.rice.voice.text;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the host's part for the tests: granted permissions, no billing service, the TTS engine's
 * start (Robolectric's engine reports each utterance done by itself when the looper idles), the
 * recognizer's results, incoming texts. Statics such as FlowManager live for the whole test class
 * (each class runs in its own JVM), so close() destroys the screens a test opened.
 */
public final class TestHost {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private TestHost() {
    }

    public static Application app() {
        Application app = withPermissions();
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        return app;
    }

    /** The application with every permission granted; billing is left for the test to set. */
    public static Application withPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        return app;
    }

    /** Opens the main screen with the intent and lets TTS finish starting. */
    public static MainActivity startMain(Intent intent) {
        app();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return controller.get();
    }

    /** Opens InitActivity with the intent, then the main screen it starts. */
    public static MainActivity startThroughInit(Intent intent) {
        InitActivity init = open(InitActivity.class, intent);
        return startMain(shadowOf(init).getNextStartedActivity());
    }

    public static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        app();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public static TextToSpeech tts() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    public static List<String> spoken() {
        return shadowOf(tts()).getSpokenTextList();
    }

    /** The recognizer the app created hears these alternatives, and the app carries them out. */
    public static void say(String... alternatives) {
        hear(alternatives);
        idle();
    }

    /** The recognizer's results arrive; what they start is left queued on the main looper. */
    public static void hear(String... alternatives) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(alternatives)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** The radio's SMS_RECEIVED broadcast of a text from the number. */
    public static Intent smsReceived(String from, String text) {
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(from, text)})
                .putExtra("format", "3gpp");
    }

    /** A GSM SMS-DELIVER PDU from the number, the text in the 7-bit alphabet (letters, digits, space). */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | from.charAt(i) - '0');
        }
        out.write(0);
        out.write(0);
        out.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        out.write(text.length());
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= c << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(buffer);
        }
        return out.toByteArray();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }
}
