/*
 * Concrete RecognitionHandler that sends each hook to SpeechEvent.poster as a ripple state, an
 * error with its retry flag and message resource, a results list, or a busy signal.
 */
package com.fenlatec.rice.voice.text.flow;

import com.fenlatec.rice.voice.text.events.SpeechEvent;

import java.util.ArrayList;

public final class SpeechListener extends RecognitionHandler {
    @Override
    public void setListening(boolean listening) {
        SpeechEvent.poster.showRipple(listening);
    }

    @Override
    public void showRetryPrompt(boolean retry, int messageId) {
        SpeechEvent.poster.showError(retry, messageId);
    }

    @Override
    public void onResultsReceived(ArrayList<String> results) {
        SpeechEvent.poster.postResultsFound(results);
    }

    @Override
    public void onRecognizerBusy() {
        SpeechEvent.poster.recognizerBusy();
    }
}
