package com.fenlatec.rice.voice.text.locale;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 
 * Class for managing the Locale extra bundle for this plug-in.
 * 
 */
public class LocaleBundle {

     /**
      * Bundle keys shared by the editor (write side) and the receiver (read side). Renaming one
      * makes previously saved settings fail isValid.
      */
     static final String EXTRA_STRING_MESSAGE = "com.example.voice.text.extra.STRING_MESSAGE";

     static final String BOOLEAN_CB_ACTIVE = "com.example.voice.text.extra.BOOLEAN_CB_ACTIVE";
     static final String BOOLEAN_CB_AUTO_PLAY = "com.example.voice.text.extra.BOOLEAN_CB_AUTO_PLAY";
     static final String BOOLEAN_CB_AUTO_START = "com.example.voice.text.extra.BOOLEAN_CB_AUTO_START";

    /**
     * Method to verify the content of the bundle are correct.
     * <p>
     * This method will not mutate {@code bundle}.
     * 
     * @param bundle bundle to verify. May be null, which will always return false.
     * @return true if the Bundle is valid, false if the bundle is invalid.
     */
    public static boolean isValid(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        if (!bundle.containsKey(EXTRA_STRING_MESSAGE)) {
            return false;
        }

        // The message and the three CheckBox values.
        if (bundle.keySet().size() != 4) {
            return false;
        }

        final String message = bundle.getString(EXTRA_STRING_MESSAGE);

        // A null or empty message is invalid even when all four keys are present.
        return !TextUtils.isEmpty(message);
    }

    /**
     * @param message the description of the setting
     * @param cbActive value of the "active" CheckBox
     * @param cbAutoPlay value of the "auto play" CheckBox
     * @param cbAutoStart value of the "auto start" CheckBox
     * @return Bundle to be used as the plug-in's bundle.
     */
     public static Bundle createBundle(final String message, boolean cbActive, boolean cbAutoPlay, boolean cbAutoStart) {
        Bundle result = new Bundle();
        result.putString(EXTRA_STRING_MESSAGE, message);
        result.putBoolean(BOOLEAN_CB_ACTIVE, cbActive);
        result.putBoolean(BOOLEAN_CB_AUTO_PLAY, cbAutoPlay);
        result.putBoolean(BOOLEAN_CB_AUTO_START, cbAutoStart);
        
        return result;
    }
}
