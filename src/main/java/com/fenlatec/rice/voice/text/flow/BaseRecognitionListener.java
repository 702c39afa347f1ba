/*
 * A RecognitionListener whose callbacks do nothing by default, with three flags that filter what
 * reaches subclasses. onReadyForSpeech sets the flags. After it, the first onBeginningOfSpeech
 * calls onSpeechStart, onEndOfSpeech calls onSpeechEnd, and errors reach handleError.
 */
package com.fenlatec.rice.voice.text.flow;

import android.os.Bundle;
import android.speech.RecognitionListener;

public class BaseRecognitionListener implements RecognitionListener {

    private boolean active = false;
    private boolean endPending = false;
    private boolean startPending = false;

    public BaseRecognitionListener() {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Nothing in this class resets active or endPending to false. After the first ready
        // callback, every later error is forwarded and every end of speech calls onSpeechEnd. Only
        // startPending is cleared.
        active = true;
        endPending = true;
        startPending = true;
    }

    @Override
    public void onBeginningOfSpeech() {
        // Clearing the flag before the call means repeated beginning-of-speech events in one
        // session call onSpeechStart only once.
        if (startPending) {
            startPending = false;
            onSpeechStart();
        }
    }

    @Override
    public void onEndOfSpeech() {
        if (endPending){
            onSpeechEnd();
        }
    }

    @Override
    public void onError(int errorCode) {
        if (active) {
            handleError(errorCode);
        } //else ignore errors when not active
    }

    public void handleError(int errorCode) {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onResults(Bundle results) {

    }

    public void onSpeechEnd() {
    }

    public void onSpeechStart() {
    }
}
