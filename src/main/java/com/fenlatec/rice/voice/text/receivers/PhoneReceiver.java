package com.fenlatec.rice.voice.text.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenlatec.rice.voice.text.flow.AppPrefs;

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * Static so that only one listener is created and registered per process, however many
     * broadcasts arrive.
     */
    private static PhoneStateListener listener;

    /**
     * The listener captures the receiver instance that created it. This flag is cleared when the
     * call ends, so the speaker block runs once per call.
     */
    private boolean callStarted = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Once a listener exists, later broadcasts skip creating and registering one.
            if (listener == null) {
                listener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE:
                                callStarted = false;
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                if (!callStarted) { // this make sure that the block bellow only ran once.
                                    callStarted = true;

                                    // Check if the speaker phone option is allowed and automatically on
                                    boolean speakerPhoneOnAutomatically = AppPrefs.isSpeakerphoneOnAutomatically();
                                    boolean speakerphoneAllow = AppPrefs.isSpeakerphoneAllow();


                                    // Set the newly received call on speaker phone
                                    if (speakerPhoneOnAutomatically && speakerphoneAllow) {
                                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                        if (audioManager != null) {
                                            audioManager.setSpeakerphoneOn(true);
                                        }
                                    }

                                    // Allow is cleared after the first off-hook whether or not the
                                    // speaker was switched on, so another call needs it set again.
                                    AppPrefs.setSpeakerphoneAllow(false);
                                }
                                break;
                        }
                    }
                };

                if (telephonyService != null) {
                    telephonyService.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }
}
