/*
 * A FrameLayout that draws a translucent gray circle at its center, behind its children, and
 * animates the circle's radius. expand grows the radius from 0 to half the width, and collapse
 * shrinks it back to 0. Each runs for 350 ms with deceleration. The animators write the radius
 * through radiusProperty, whose setter invalidates the view, so draw repaints the circle on every
 * frame. Both animations recompute the center from the current size when they start.
 */
package com.fenlatec.rice.voice.text.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import tuogol.textbyvoice.R;

public class CircleAnimator extends FrameLayout {

    private Point center = new Point();
    private float radius;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    private ColorDrawable background;

    private AnimatorSet animatorSet;

    public CircleAnimator(Context context) {
        super(context);
        initialize();
    }

    public CircleAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CircleAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleAnimator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // A FrameLayout skips draw by default. Without this line the circle would never be
        // painted.
        setWillNotDraw(false);
        background = new ColorDrawable(Color.BLACK);
        paint.setColor(getContext().getResources().getColor(R.color.ic_dark_gray));
        // An alpha of 51 out of 255 is about 20% opacity.
        paint.setAlpha(51);
    }

    public void expand() {
        startExpandAnimation();
    }

    public void collapse() {
        startCollapseAnimation();
    }

    private void startExpandAnimation() {
        // The center comes from the current size, so a call made before layout uses (0,0) and a
        // target radius of 0.
        center = new Point(getWidth() / 2, getHeight() / 2);
        animatorSet = new AnimatorSet();

        // getWidth() / 2 uses integer division, so a width of 301 pixels gives a target radius of
        // 150.
        ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(CircleAnimator.this,
                radiusProperty, 0f, getWidth() / 2);
        expandAnimator.setDuration(350);
        expandAnimator.setInterpolator(new DecelerateInterpolator());

        animatorSet.play(expandAnimator);

        animatorSet.start();
    }

    private void startCollapseAnimation() {
        center = new Point(getWidth() / 2, getHeight() / 2);
        // If no expand has run yet, collapse cancels nothing and leaves the radius unchanged.
        if (animatorSet == null) {
            cancelAnimation();
            return;
        }
        // The collapse runs in a set of its own, so the expand cannot play again beside it.
        cancelAnimation();
        animatorSet = new AnimatorSet();
        // The collapse starts from the full half-width, not from the current radius, so collapsing
        // partway through an expand first jumps to the full circle.
        ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(CircleAnimator.this,
                radiusProperty, getWidth() / 2, 0f);
        collapseAnimator.setDuration(350);
        collapseAnimator.setInterpolator(new DecelerateInterpolator());

        animatorSet.play(collapseAnimator);
        animatorSet.start();
    }

    private void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    private float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Passing this Property to ObjectAnimator routes each animated value through setRadius and
     * getRadius.
     */
    private Property<CircleAnimator, Float> radiusProperty =
            new Property<CircleAnimator, Float>(Float.class, "radius") {

        @Override
        public void set(CircleAnimator object, Float value) {
            object.setRadius(value);
        }

        @Override
        public Float get(CircleAnimator object) {
            return object.getRadius();
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        background.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // The circle is painted before super.draw so the children draw on top of it.
        canvas.drawCircle(center.x, center.y, radius, paint);
        super.draw(canvas);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
}
