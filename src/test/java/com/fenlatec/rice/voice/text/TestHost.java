package com.fenlatec.rice.voice.text;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the host's part for the tests: granted permissions, no billing service, the TTS engine's
 * start (Robolectric's engine reports each utterance done by itself when the looper idles). Statics such as FlowManager live for the whole test class (each
 * class runs in its own JVM), so close() destroys the screens a test opened.
 */
public final class TestHost {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private TestHost() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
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

    /** The recognizer the app created hears these alternatives. */
    public static void say(String... alternatives) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(alternatives)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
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
