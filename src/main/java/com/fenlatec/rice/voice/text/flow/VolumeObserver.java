package com.fenlatec.rice.voice.text.flow;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Logs the media volume whenever the observed settings change.
 */
public class VolumeObserver extends ContentObserver {
    private final Context context;

    public VolumeObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AppUtils.logDebug("Media volume: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
