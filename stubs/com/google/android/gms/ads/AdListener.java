/*
 * Stand-in for the ad SDK of the same name (not rebuilt here): no ad ever loads.
 */
package com.google.android.gms.ads;

/**
 * Ad events: a() closed, c() left the app, d() loaded, e() opened. None ever fires here.
 */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
