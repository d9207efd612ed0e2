/*
 * Pairs a StickerView with the bitmap it was built from, both fixed at construction.
 */
package com.fenrorix.mirrorphoto.f;

import android.graphics.Bitmap;

/**
 * A sticker view with the picture it was made from.
 */
public class StickerState {
    public final StickerView view;
    public final Bitmap bitmap;

    public StickerState(StickerView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }
}
