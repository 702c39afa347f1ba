/*
 * Wraps a banner ad's lifecycle for its subclasses: onCreate initializes the Mobile Ads SDK,
 * loadAds shows the banner and requests an ad unless AppUtils.isMonkeyBrainsEnabled returns true,
 * onPause and onStop pause it, onResume resumes it, and onDestroy clears and destroys it.
 * setAdFree stores the flag through AppPrefs, hands it to the subclass, and tears the banner down
 * when ads are turned off. Each step calls getAdView afresh and skips a null result. getCachedView
 * memoizes findViewById results by id.
 */
package com.fenlatec.rice.voice.text.activities;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.flow.AppUtils;

import java.util.HashMap;

/**
 * Base for screens that show a banner. Subclasses supply the AdView through getAdView,
 * and every use here allows it to return null.
 */
public abstract class BaseAdActivity extends AdFreeActivity {
    private HashMap<Integer, View> viewCache;

    public abstract AdView getAdView();

    public abstract void applyAdsEnabled(boolean enabled);

    @Override
    public void setAdFree(boolean adFree) {
        // Stores the flag, then lets the subclass adjust its layout; passing false does not
        // request a new ad, so loadAds has to be called again to show one.
        AppPrefs.setMonkeyBrains(adFree);
        this.applyAdsEnabled(adFree);
        if (adFree) {
            this.destroyAds();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }

    protected final void loadAds() {
        this.requestAd();
    }

    /**
     * Clears the banner's child views and then destroys it; used both when going ad-free and in
     * onDestroy.
     */
    private final void destroyAds() {
        AdView adView = this.getAdView();
        if (adView != null) {
            adView.removeAllViews();
        }
        adView = this.getAdView();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        AdView adView = this.getAdView();
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner paused in onPause or onStop runs again.
        AdView adView = this.getAdView();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStop() {
        AdView adView = this.getAdView();
        if (adView != null) {
            adView.pause();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        this.destroyAds();
        super.onDestroy();
    }

    private final void requestAd() {
        // Nothing is requested while AppUtils.isMonkeyBrainsEnabled returns true; otherwise the
        // banner is made visible before the load call.
        if (!AppUtils.isMonkeyBrainsEnabled()) {
            try {
                AdView adView = this.getAdView();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                adView = this.getAdView();
                if (adView != null) {
                    adView.loadAd(builder.build());
                }
            } catch (Exception e) {
                // Any exception from showing or loading is logged, and the banner is torn down the
                // same way destroyAds does, so a failed load leaves no live AdView behind.
                AppUtils.logDebug("Error loading ads: " + e);
                AdView failedView = this.getAdView();
                if (failedView != null) {
                    failedView.removeAllViews();
                }
                failedView = this.getAdView();
                if (failedView != null) {
                    failedView.destroy();
                }
            }
        }
    }

    @Override
    public View getCachedView(int id) {
        // The map is created lazily on first lookup. A null from findViewById is stored too, but
        // since get then returns null the lookup is repeated on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
