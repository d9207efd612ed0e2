/*
 * Square MirrorView of a fixed size with equal padding on every side.
 */
package com.fenrorix.mirrorphoto.e;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A size by size picture of the photo in one mirror style, with padding around it, for the style
 * strip.
 */
public class MirrorTileView extends MirrorView {

    public MirrorTileView(Context context, int size, int padding, Bitmap bitmap, int modeIndex) {
        super(context, size, size, bitmap, modeIndex);
        setPadding(padding, padding, padding, padding);
        // The super constructor already ran updateMirror before any padding was set, so the
        // picture size is worked out again inside the padding.
        updateMirror();
    }
}
