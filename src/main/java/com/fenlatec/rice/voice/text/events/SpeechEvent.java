/*
 * Carries speech recognition and text-to-speech commands and results over the default EventBus.
 * Each SpeechEvent holds a Type plus only the payload fields its constructor sets. The other
 * fields keep their defaults: empty strings, an empty list, zero, false or null. Callers go
 * through the shared static poster, whose methods each build one event with the matching Type and
 * post it. Subscribers are expected to check getType and read only the field that type fills.
 */
package com.fenlatec.rice.voice.text.events;

import android.content.Intent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class SpeechEvent {
    /**
     * Code outside SpeechEvent cannot reach the private constructor, so it gets no other poster
     * than this instance.
     */
    public static final SpeechEventPoster poster = new SpeechEventPoster();
    private Intent recognitionIntent;
    private SpeechEventPoster.Type type;
    private ArrayList<String> results;
    private boolean showRipple;
    private float rate;
    private String utteranceId;
    private long duration;
    private int messageId;
    private boolean retryable;
    private String text;

    public final SpeechEventPoster.Type getType() {
        return this.type;
    }

    public final Intent getRecognitionIntent() {
        return this.recognitionIntent;
    }

    public final String getText() {
        return this.text;
    }

    public final String getUtteranceId() {
        return this.utteranceId;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final float getRate() {
        return this.rate;
    }

    public final boolean isShowRipple() {
        return this.showRipple;
    }

    public final boolean isRetryable() {
        return this.retryable;
    }

    public final int getMessageId() {
        return this.messageId;
    }

    public final ArrayList<String> getResults() {
        return this.results;
    }

    /**
     * Every other constructor chains here first and only then sets its own payload. Events without
     * text therefore return empty strings and an empty results list rather than null.
     */
    public SpeechEvent(SpeechEventPoster.Type event) {
        this.type = event;
        this.text = "";
        this.utteranceId = "";
        this.results = new ArrayList<>();
    }

    public SpeechEvent(String text, String utteranceId, SpeechEventPoster.Type event) {
        this(event);
        this.text = text;

        this.utteranceId = utteranceId;
    }

    /**
     * An int argument selects this long overload over the float one, because long is the more
     * specific primitive type. For example, new SpeechEvent(500, t) sets duration to 500 and
     * leaves rate at 0.
     */
    public SpeechEvent(long duration, SpeechEventPoster.Type event) {
        this(event);
        this.duration = duration;
    }

    public SpeechEvent(float rate, SpeechEventPoster.Type event) {

        this(event);
        this.rate = rate;
    }

    /**
     * recognitionIntent stays null for every type except the one built here.
     */
    public SpeechEvent(Intent recognitionIntent, SpeechEventPoster.Type event) {

        this(event);
        this.recognitionIntent = recognitionIntent;
    }

    /**
     * A single boolean means showRipple; a boolean followed by an int means retryable plus
     * messageId. The two are told apart by arity.
     */
    public SpeechEvent(boolean showRipple, SpeechEventPoster.Type event) {
        this(event);
        this.showRipple = showRipple;
    }

    /**
     * messageId stays 0 for every type other than SHOW_ERROR, so 0 alone does not show that this
     * is an error event.
     */
    public SpeechEvent(boolean retryable, int messageId, SpeechEventPoster.Type event) {
        this(event);
        this.retryable = retryable;
        this.messageId = messageId;
    }

    /**
     * The caller's list replaces the empty default without a copy, and a null argument leaves
     * results null.
     */
    public SpeechEvent(ArrayList<String> results, SpeechEventPoster.Type event) {
        this(event);
        this.results = results;
    }

    /**
     * Yields a NONE event with every payload at its default.
     */
    public SpeechEvent() {
        this(SpeechEventPoster.Type.NONE);
    }


    /**
     * Each method builds a fresh event and posts it; no state is kept between posts.
     */
    public static final class SpeechEventPoster {
        public final void initializeAndStartListening() {
            // This type carries no Intent, unlike START_LISTENING, whose intent comes from the
            // caller.
            EventBus.getDefault().post(new SpeechEvent(Type.INITIALIZE_AND_START_LISTENING));
        }

        public final void stopTextToSpeech() {
            EventBus.getDefault().post(new SpeechEvent(Type.STOP_TEXT_TO_SPEECH));
        }

        public final void speak(String text, String utteranceId) {
            EventBus.getDefault().post(new SpeechEvent(text, utteranceId, Type.SPEAK));
        }

        public final void pause(long duration) {
            EventBus.getDefault().post(new SpeechEvent(duration, Type.PAUSE));

        }

        public final void setTextToSpeechRate(float rate) {
            EventBus.getDefault().post(new SpeechEvent(rate, Type.SET_TEXT_TO_SPEECH_RATE));
        }

        public final void cancelListening() {
            EventBus.getDefault().post(new SpeechEvent(Type.CANCEL_LISTENING));
        }

        public final void stopListening() {
            EventBus.getDefault().post(new SpeechEvent(Type.STOP_LISTENING));
        }

        public final void startListening(Intent recognitionIntent) {
            EventBus.getDefault().post(new SpeechEvent(recognitionIntent, Type.START_LISTENING));
        }

        public final void showRipple(boolean showRipple) {
            EventBus.getDefault().post(new SpeechEvent(showRipple, Type.SHOW_RIPPLE));
        }

        public final void showError(boolean retryable, int messageId) {
            EventBus.getDefault().post(new SpeechEvent(retryable, messageId, Type.SHOW_ERROR));
        }

        /**
         * The list is posted as given, so later changes by the caller are visible to subscribers
         * that keep the event.
         */
        public final void postResultsFound(ArrayList<String> results) {
            EventBus.getDefault().post(new SpeechEvent(results, Type.ON_RESULTS_FOUND));
        }

        public final void recognizerBusy() {
            EventBus.getDefault().post(new SpeechEvent(Type.RECOGNIZER_BUSY));
        }

        private SpeechEventPoster() {
        }


        /**
         * Each poster method maps to exactly one constant. NONE comes only from the no-argument
         * constructor.
         */
        public static enum Type {
            NONE,
            STOP_TEXT_TO_SPEECH,
            SPEAK,
            PAUSE,
            SET_TEXT_TO_SPEECH_RATE,
            CANCEL_LISTENING,
            STOP_LISTENING,
            START_LISTENING,
            SHOW_RIPPLE,
            SHOW_ERROR,
            ON_RESULTS_FOUND,
            RECOGNIZER_BUSY,
            INITIALIZE_AND_START_LISTENING;
        }
    }
}
