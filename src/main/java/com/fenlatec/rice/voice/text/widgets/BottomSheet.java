package com.fenlatec.rice.voice.text.widgets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bottom sheet dialog set up by chained calls, then shown. Sizes are in dp; the LayoutParams
 * constants (MATCH_PARENT, WRAP_CONTENT) pass through as they are.
 */
public class BottomSheet extends BottomSheetDialog {
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean expanded;

    public BottomSheet(Context context) {
        super(context);
    }

    public BottomSheet setLayout(int layoutId) {
        setContentView(layoutId);
        return this;
    }

    public BottomSheet setHeight(int height) {
        this.height = height;
        return this;
    }

    public BottomSheet setWidth(int width) {
        this.width = width;
        return this;
    }

    public BottomSheet setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    @Override
    public void show() {
        super.show();
        View sheet = findViewById(android.support.design.R.id.design_bottom_sheet);
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        params.width = toPixels(width);
        params.height = toPixels(height);
        sheet.setLayoutParams(params);
        if (expanded) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private int toPixels(int dp) {
        if (dp < 0) {
            return dp;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }
}
