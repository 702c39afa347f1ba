package com.fenlatec.rice.voice.text.animation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands the text to onTextUpdated after each change.
 */
public abstract class TextChangeListener implements TextWatcher {

    public abstract void onTextUpdated(Editable s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextUpdated(s);
    }
}
