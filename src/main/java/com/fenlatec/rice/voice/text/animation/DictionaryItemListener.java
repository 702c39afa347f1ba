package com.fenlatec.rice.voice.text.animation;

import com.fenlatec.rice.voice.text.models.DictionaryItem;

/**
 * Told which dictionary row was tapped, and its adapter position.
 */
public interface DictionaryItemListener {
    void onItemSelected(DictionaryItem item, int position);
}
