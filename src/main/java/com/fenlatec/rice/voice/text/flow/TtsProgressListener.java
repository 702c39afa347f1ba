/*
 * Passes each finished utterance id to FlowManager.onUtteranceDone, including "pause" from
 * playSilence. Both error callbacks only log, so a failed utterance never reaches onUtteranceDone.
 */
package com.fenlatec.rice.voice.text.flow;

import android.speech.tts.UtteranceProgressListener;

import com.tuogol.kotlinutils.Logger;

public final class TtsProgressListener extends UtteranceProgressListener {
    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        FlowManager.INSTANCE.onUtteranceDone(utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        Logger.logError("TTS Error: " + utteranceId);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        Logger.logError("TTS Error: " + utteranceId);
    }
}
