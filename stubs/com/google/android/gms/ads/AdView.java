// Stand-in for Google Mobile Ads' banner view; not the real library. An empty layout view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "loadAd: no ads in this build");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
