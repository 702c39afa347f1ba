package com.fenlatec.rice.voice.text.flow;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class ColorUtils {

    /**
     * A copy of the drawable tinted with the color; the shared resource drawable is left as it is.
     */
    public static Drawable colorIt(Context context, int color, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
