/*
 * Base provider for the toggle widgets. It supplies applyTheme, which sets the widget background
 * drawable according to the dark-background preference.
 */
package com.fenlatec.rice.voice.text.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.fenlatec.rice.voice.text.flow.AppPrefs;

import tuogol.textbyvoice.R;

public class ThemedWidget extends AppWidgetProvider {
    /**
     * Only the background view changes: the dark preference selects voice_text_bg, and otherwise
     * voice_text_light_bg is used.
     */
    protected void applyTheme(Context context, RemoteViews views) {
        int themeResId = AppPrefs.isBackgroundWidgetColorIsDark() ?
                R.drawable.voice_text_bg : R.drawable.voice_text_light_bg;

        views.setInt(R.id.background, "setBackgroundResource", themeResId);
    }
}
