package com.fenlatec.rice.voice.text.locale;

import android.content.Intent;
import android.os.Bundle;

/**
 * Extras from another app may hold classes this app cannot unparcel. Reading them once here, and
 * clearing them when that fails, keeps the editor and the receiver from crashing on them later.
 */
public final class LocaleIntentHelper {

    public static void checkIntent(Intent intent) {
        try {
            intent.hasExtra(null);
        } catch (Exception e) {
            intent.replaceExtras((Bundle) null);
        }
    }

    public static void checkBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            bundle.containsKey(null);
        } catch (Exception e) {
            bundle.clear();
        }
    }
}
