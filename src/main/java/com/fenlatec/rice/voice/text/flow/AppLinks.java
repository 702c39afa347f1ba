package com.fenlatec.rice.voice.text.flow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tuogol.textbyvoice.R;

public final class AppLinks {

    /**
     * Opens the help page in a viewer. Throws when no app can show it.
     */
    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.help_url))));
    }
}
