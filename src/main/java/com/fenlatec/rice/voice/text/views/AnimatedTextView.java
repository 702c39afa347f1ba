/*
 * A TextView that plays a fade every time its text is set. A 230 ms fade-in is followed, after a
 * delay, by a 1000 ms fade-out. Both run in one AnimationSet that holds its final state.
 */
package com.fenlatec.rice.voice.text.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

public class AnimatedTextView extends TextView {

    protected AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

    protected AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

    public AnimatedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The fields are still null while the super constructor runs, and a setText call made
        // during that time must skip the animation.
        if (fadeInAnimation != null && fadeOutAnimation != null) {
            // One set plays both, since a second startAnimation would replace the first.
            AnimationSet fade = new AnimationSet(false);
            fade.addAnimation(fadeInAnimation);
            fade.addAnimation(fadeOutAnimation);
            fade.setFillAfter(true);
            this.startAnimation(fade);
            fadeInAnimation.setDuration(230);
            fadeInAnimation.setFillAfter(true);
            fadeOutAnimation.setDuration(1000); /** 1 seconds */
            fadeOutAnimation.setFillAfter(true);
            // The fade-out starts 4200 ms after the fade-in's offset, which is 0 unless changed.
            // That leaves 3970 ms of full opacity after the 230 ms fade-in ends.
            fadeOutAnimation.setStartOffset(fadeInAnimation.getStartOffset() + 4200);
        }
        super.setText(text, type);
    }
}
