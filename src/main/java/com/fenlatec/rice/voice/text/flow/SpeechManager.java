/*
 * Call order: warmUp creates the TTS engine and the recognizer. TtsInitListener finishes TTS setup
 * when the engine reports it is ready, and reaches the engine through getTts. speak and
 * playSilence add to the end of the TTS queue. startListening uses the recognizer, or asks
 * SpeechEvent.poster to initialize when there is none. stopAll halts both engines but keeps them.
 * releaseAll shuts them down and clears both fields.
 */
package com.fenlatec.rice.voice.text.flow;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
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
     * TTS is created first, so its startup can run while the recognizer is built. A second warmUp
     * replaces both static references.
     */
    public final void warmUp(Activity context) {
        Logger.logDebug("SpeechManager:warmUp()");
        this.initTts(context);
        this.initRecognizer(context);
    }

    private final void initRecognizer(Activity context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        // Each recognizer gets its own SpeechListener, so recognition events reach
        // SpeechEvent.poster.
        recognizer.setRecognitionListener(new SpeechListener());
    }

    private final void initTts(Activity context) {
        // The shared init listener does not keep this engine. It reads the field back through
        // getTts when onInit runs.
        tts = new TextToSpeech(context, TtsInitListener.INSTANCE);
    }

    public final void stopSpeaking() {
        if(tts != null) {
            tts.stop();
        }
    }

    public final void setSpeechRate(float rate) {
        if(tts != null) {
            tts.setSpeechRate(rate);
        }
    }

    public final void speak(String words, String utteranceId) {
        // Both branches play on STREAM_MUSIC with QUEUE_ADD, so new speech waits behind anything
        // already queued. From API 21 the utterance id is an argument; before that it goes in the
        // params map. The same id comes back through TtsProgressListener.onDone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle params = new Bundle();
            params.putInt("streamType", AudioManager.STREAM_MUSIC);
            if(tts != null) {
                tts.speak(words, TextToSpeech.QUEUE_ADD, params, utteranceId);
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("utteranceId", utteranceId);
            params.put("streamType", String.valueOf(AudioManager.STREAM_MUSIC));
            if(tts != null) {
                tts.speak(words, TextToSpeech.QUEUE_ADD, params);
            }
        }

    }

    @SuppressWarnings("deprecation")
    public final void playSilence(long durationMs) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(tts != null) {
                tts.playSilentUtterance(durationMs, TextToSpeech.QUEUE_ADD, "pause");
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("utteranceId", "pause");
            if(tts != null) {
                tts.playSilence(durationMs, TextToSpeech.QUEUE_ADD, params);
            }
        }

    }

    /**
     * With no recognizer, it asks SpeechEvent.poster to initialize and start listening. The intent
     * passed here is not forwarded on that path.
     */
    public final void startListening(Intent intent) {
        Logger.logDebug("SpeechManager:startListening(recognizerIntent)");
        if(recognizer != null) {
            recognizer.startListening(intent);
        } else {
            SpeechEvent.poster.initializeAndStartListening();
        }

    }

    public final void stopListening() {
        if(recognizer != null) {
            // stopListening ends audio capture, and cancel then drops any recognition still
            // pending.
            recognizer.stopListening();
            recognizer.cancel();
        }

    }

    public final void cancelRecognition() {
        if(recognizer != null) {
            recognizer.cancel();
        }

    }

    private final void releaseTts() {
        // catch Throwable makes sure the field is cleared even if stop or shutdown throws, so
        // later calls see null and do nothing.
        try {
            if(tts != null) {
                tts.stop();
                tts.shutdown();
            }

            tts = null;
        } catch (Throwable e) {
            tts = null;
        }

    }

    public final void releaseRecognizer() {
        // The recognizer is stopped, cancelled and destroyed in that order. The field is cleared
        // even if one of those calls throws.
        try {
            if(recognizer != null) {
                recognizer.stopListening();
                recognizer.cancel();
                recognizer.destroy();
            }

            recognizer = null;
        } catch (Throwable e) {
            recognizer = null;
        }

    }

    public final void stopAll() {
        // Halts speech and listening but keeps both engines, so a later call can reuse them
        // without warmUp.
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

    /**
     * Package-private accessor for TtsInitListener. It returns null before warmUp and after
     * releaseAll.
     */
    static TextToSpeech getTts() {
        return tts;
    }
}
