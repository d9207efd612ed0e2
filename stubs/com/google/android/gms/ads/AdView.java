/*
 * Stand-in for the ad SDK of the same name (not rebuilt here): no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain empty view in the banner slot; with no ad it takes no room.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Ignored here; the SDK's AdView throws if the size is set twice.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
