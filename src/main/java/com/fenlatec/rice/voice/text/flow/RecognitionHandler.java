/*
 * Turns the filtered recognizer callbacks into four abstract hooks: a listening on/off state, a
 * retry prompt with a string resource, a results list and a busy signal. Listening turns on when
 * the recognizer is ready, and turns off at end of speech or on any error. Results are always
 * passed on as a non-null list.
 */
package com.fenlatec.rice.voice.text.flow;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.tuogol.kotlinutils.Logger;

import java.util.ArrayList;

import tuogol.textbyvoice.R;

public abstract class RecognitionHandler extends BaseRecognitionListener {
    public RecognitionHandler() {
        super();
    }

    abstract public void setListening(boolean newState);

    abstract public void showRetryPrompt(boolean fromVoice, int strRes);

    abstract public void onResultsReceived(ArrayList<String> results);

    abstract public void onRecognizerBusy();

    @Override
    public void onReadyForSpeech(Bundle params) {
        // super runs first so the base flags are set before the listening state changes. Without
        // it, onSpeechStart, onSpeechEnd and errors would not be forwarded.
        super.onReadyForSpeech(params);
        setListening(true);
    }

    @Override
    public void onSpeechEnd() {
        Logger.logDebug("SpeechManager:onEndOfRecognition()");
        setListening(false);
    }

    @Override
    public void handleError(int errorCode) {
        handleErrorCode(errorCode);
    }

    @Override
    public void onResults(Bundle results) {
        Logger.logDebug("SpeechManager:onResults()");
        // A missing or empty result still calls onResultsReceived, but with an empty list.
        ArrayList<String> commands = extractResults(results);
        onResultsReceived(commands);
    }

    private ArrayList<String> extractResults(Bundle data) {
        ArrayList<String> commandList = new ArrayList<>();
        // A null bundle or a missing key leaves the empty list made above.
        if (data != null && data.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
            ArrayList<String> results = data.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (results == null) {
                // Handles the key being present with a null value, so callers never get null.
                commandList = new ArrayList<>();
            } else {
                commandList = results;
            }
        }
        return commandList;
    }

    /**
     * Every handled code turns listening off first and always passes true as the retry flag.
     * Server errors reuse the timeout message, and busy shows no prompt. Any other code, such as
     * an audio or permission error, only turns listening off and shows nothing.
     */
    private void handleErrorCode(int errorCode) {
        switch (errorCode) {
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                setListening(false);
                showRetryPrompt(true, R.string.try_again_timeout);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                setListening(false);
                onRecognizerBusy();
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                setListening(false);
                showRetryPrompt(true, R.string.try_again_timeout);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                setListening(false);
                showRetryPrompt(true, R.string.try_again_network);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                setListening(false);
                showRetryPrompt(true, R.string.try_again_timeout);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                setListening(false);
                showRetryPrompt(true, R.string.try_again_no_match);
                break;
            default:
                setListening(false);
                break;
        }
    }
}
