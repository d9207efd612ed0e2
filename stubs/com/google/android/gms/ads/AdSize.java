/*
 * Stand-in for the ad SDK of the same name (not rebuilt here): no ad ever loads.
 */
package com.google.android.gms.ads;

/**
 * Sizes here carry no width or height, unlike the SDK, whose BANNER is 320 by 50 dp.
 */
public class AdSize {
    /**
     * The banner size that the screens ask for.
     */
    public static final AdSize BANNER = new AdSize();
}
