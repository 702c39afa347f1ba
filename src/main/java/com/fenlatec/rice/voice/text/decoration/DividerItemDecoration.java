/*
 * Draws the theme's list divider after each visible child of a RecyclerView: under rows in
 * vertical mode, or to the right of them in horizontal mode. The constructor reads the drawable
 * from android.R.attr.listDivider and checks the orientation. getItemOffsets reserves a gap the
 * size of the divider's intrinsic height or width after each item, and onDraw paints the drawable
 * into that gap.
 */
package com.fenlatec.rice.voice.text.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        // Index 0 is the only entry in ATTRS. The typed array is pooled, so it is recycled
        // straight after the drawable is read rather than kept.
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {

        // Only the two LinearLayoutManager constants pass, so onDraw and getItemOffsets can treat
        // anything that is not vertical as horizontal.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider spans the parent's width inside its padding and starts just past the
            // child's bottom margin; a child bottom of 200 with margin 8 and a 2px divider gives
            // top 208 and bottom 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This mirrors drawVertical: the strip starts right of the child's right margin and is
            // as wide as the divider's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom (or right) side gets an offset, equal to the divider size, so each
            // item leaves exactly the room onDraw paints into.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
