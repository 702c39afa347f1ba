/*
 * Finishes TTS setup when the engine reports it has started. Only on SUCCESS does it choose a
 * language, apply the saved speech rate, install a TtsProgressListener and then call
 * FlowManager.onReady. On any other status nothing runs, including onReady. Every step reads the
 * engine again through SpeechManager.getTts, so a release before this runs makes the steps do
 * nothing.
 */
package com.fenlatec.rice.voice.text.flow;

import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.tuogol.kotlinutils.Logger;

import java.util.Locale;

final class TtsInitListener implements TextToSpeech.OnInitListener {
    public static final TtsInitListener INSTANCE = new TtsInitListener();

    @Override
    public final void onInit(int status) {
        if(status == TextToSpeech.SUCCESS) {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Locale saved;
                    // A saved locale is applied without an availability check. Without one, the
                    // device default is used when isLanguageAvailable finds it available (0 or
                    // more); otherwise the engine uses US English.
                    if((saved = AppPrefs.getLocale()) != null) {
                        TextToSpeech current = SpeechManager.getTts();
                        if(current != null) {
                            current.setLanguage(saved);
                        }
                    } else {
                        Locale defaultLocale = Locale.getDefault();
                        TextToSpeech checked;
                        // The engine is fetched once for the check and again for the change, and
                        // each fetch is tested for null. If no engine is found, available is
                        // false.
                        boolean available = (checked = SpeechManager.getTts()) != null && checked.isLanguageAvailable(defaultLocale) >= TextToSpeech.LANG_AVAILABLE;
                        TextToSpeech current = SpeechManager.getTts();
                        if(current != null) {
                            Locale language;
                            if(available) {
                                language = defaultLocale;
                            } else {
                                language = Locale.US;
                            }

                            current.setLanguage(language);
                        }
                    }
                } else {
                    // Below API 21 AppPrefs.getLocale always returns null, so this branch only
                    // runs the default-locale fallback.
                    Locale defaultLocale = Locale.getDefault();
                    TextToSpeech checked;
                    boolean available = (checked = SpeechManager.getTts()) != null && checked.isLanguageAvailable(defaultLocale) >= TextToSpeech.LANG_AVAILABLE;
                    TextToSpeech current = SpeechManager.getTts();
                    if(current != null) {
                        Locale language;
                        if(available) {
                            language = defaultLocale;
                        } else {
                            language = Locale.US;
                        }

                        current.setLanguage(language);
                    }
                }
            } catch (Throwable e) {
                // Anything thrown while choosing the language is logged and ignored, so the rate,
                // the progress listener and onReady still follow.
                Logger.logError("Does not support language/getVoices(). " + e.getMessage());
            }

            TextToSpeech tts = SpeechManager.getTts();
            if(tts != null) {
                // Uses the stored rate, 1.2f if none was saved. Later changes go through
                // SpeechManager.setSpeechRate.
                tts.setSpeechRate(AppPrefs.getVoiceSpeed());
            }

            tts = SpeechManager.getTts();
            if(tts != null) {
                tts.setOnUtteranceProgressListener(new TtsProgressListener());
            }

            // Runs only after the progress listener is installed, so anything spoken in response
            // to onReady reports completion to FlowManager.
            FlowManager.INSTANCE.onReady();
        }

    }
}
