/*
 * A Drawable that paints nothing, ignores alpha and color filters, and reports itself as
 * transparent. One shared instance is handed out by getInstance.
 */
package com.fenlatec.rice.voice.text.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class EmptyDrawable extends Drawable {
    private static EmptyDrawable instance;
    /**
     * Creates the instance on the first call; the second null check inside the class lock stops
     * two threads that both saw null from building two instances.
     */
    public static EmptyDrawable getInstance() {
        if (instance == null) {
            synchronized (EmptyDrawable.class) {
                if (instance == null) {
                    instance = new EmptyDrawable();
                }
            }
        }
        return instance;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // TRANSPARENT tells the framework that nothing is drawn, so it can skip this drawable when
        // blending.
        return PixelFormat.TRANSPARENT;
    }
}
