/*
 * Stand-in for the ad SDK of the same name (not rebuilt here): no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Ignored here; the SDK throws unless setAdUnitId came first.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Whether an ad is loaded and can be shown: never here.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
