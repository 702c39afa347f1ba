package com.fenlatec.rice.voice.text.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.fenlatec.rice.voice.text.events.SpeechEvent;
import com.tuogol.kotlinutils.Logger;

import java.util.HashMap;

/**
 * Process-wide holder for one TextToSpeech engine and one SpeechRecognizer, both kept in static
 * fields. Every method does nothing while its engine is null, which is before warmUp and after a
 * release.
 */
public final class SpeechManager {
    public static final SpeechManager INSTANCE;
    private static SpeechRecognizer recognizer;
    private static TextToSpeech tts;

    private SpeechManager() {
    }

    static{
        Logger.logDebug("SpeechManager:init()");
        INSTANCE = new SpeechManager();
    }

    /**
     * Starts the TTS engine before the recognizer. Both are created from the Activity, and
     * SpeechRecognizer has to be created and used on the main thread.
     */
    public final void warmUp(Activity context) {
        Logger.logDebug("SpeechManager:warmUp()");
        this.initTts(context);
        this.initRecognizer(context);
    }

    private final void initRecognizer(Activity context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        SpeechRecognizer current = recognizer;
        RecognitionListener listener = new SpeechListener();
        current.setRecognitionListener(listener);
    }

    private final void initTts(Activity context) {
        tts = new TextToSpeech(context, TtsInitListener.INSTANCE);
    }

    public final void stopSpeaking() {
        TextToSpeech current = tts;
        if(current != null) {
            current.stop();
        }
    }

    public final void setSpeechRate(float rate) {
        TextToSpeech current = tts;
        if(current != null) {
            current.setSpeechRate(rate);
        }
    }

    /**
     * Both API paths pass the same queue mode and stream value, so playback behaves alike on every
     * level. The utteranceId comes back in TtsProgressListener.onDone.
     */
    public final void speak(String words, String utteranceId) {
        if(Build.VERSION.SDK_INT >= 21) {
            Bundle params = new Bundle();
            params.putInt("streamType", 3);
            TextToSpeech current = tts;
            if(current != null) {
                current.speak(words, 1, params, utteranceId);
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("utteranceId", utteranceId);
            params.put("streamType", String.valueOf(3));
            TextToSpeech current = tts;
            if(current != null) {
                current.speak(words, 1, params);
            }
        }

    }

    /**
     * Silence uses the same queue mode as speak and the utterance id "pause", so
     * FlowManager.onUtteranceDone receives "pause" when it ends.
     */
    @SuppressWarnings("deprecation")
    public final void playSilence(long durationMs) {
        if(Build.VERSION.SDK_INT >= 21) {
            TextToSpeech current = tts;
            if(current != null) {
                current.playSilentUtterance(durationMs, 1, "pause");
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("utteranceId", "pause");
            TextToSpeech current = tts;
            if(current != null) {
                current.playSilence(durationMs, 1, params);
            }
        }

    }

    /**
     * With no recognizer the intent is not used, and the request goes to SpeechEvent.poster
     * instead.
     */
    public final void startListening(Intent intent) {
        Logger.logDebug("SpeechManager:startListening(recognizerIntent)");
        SpeechRecognizer current = recognizer;
        if(current != null) {
            current.startListening(intent);
        } else {
            SpeechEvent.poster.initializeAndStartListening();
        }

    }

    /**
     * cancel follows stopListening so the session is ended outright, not only told to stop
     * capturing audio.
     */
    public final void stopListening() {
        SpeechRecognizer current = recognizer;
        if(current != null) {
            current.stopListening();
        }

        SpeechRecognizer again = recognizer;
        if(again != null) {
            again.cancel();
        }

    }

    public final void cancelRecognition() {
        SpeechRecognizer current = recognizer;
        if(current != null) {
            current.cancel();
        }

    }

    private final void releaseTts() {
        try {
            TextToSpeech current = tts;
            if(current != null) {
                current.stop();
            }

            TextToSpeech again = tts;
            if(again != null) {
                again.shutdown();
            }

            tts = null;
        } catch (Throwable e) {
            tts = null;
        }

    }

    /**
     * The order is stop, cancel, destroy. The field is cleared even if a step throws, so later
     * calls find null and never touch a destroyed recognizer.
     */
    public final void releaseRecognizer() {
        try {
            SpeechRecognizer current = recognizer;
            if(current != null) {
                current.stopListening();
            }

            SpeechRecognizer toCancel = recognizer;
            if(toCancel != null) {
                toCancel.cancel();
            }

            SpeechRecognizer toDestroy = recognizer;
            if(toDestroy != null) {
                toDestroy.destroy();
            }

            recognizer = null;
        } catch (Throwable e) {
            recognizer = null;
        }

    }

    public final void stopAll() {
        this.stopSpeaking();
        this.stopListening();
    }

    /**
     * After this, warmUp must run again before anything can speak or listen.
     */
    public final void releaseAll() {
        this.releaseTts();
        this.releaseRecognizer();
    }

    public static final TextToSpeech getTts(SpeechManager manager) {
        return tts;
    }
}
