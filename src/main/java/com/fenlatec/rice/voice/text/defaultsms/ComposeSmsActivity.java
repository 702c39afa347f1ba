/*
 * Activity that finishes as soon as it is created, showing no screen of its own.
 */
package com.fenlatec.rice.voice.text.defaultsms;

import android.app.Activity;
import android.os.Bundle;

public final class ComposeSmsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
