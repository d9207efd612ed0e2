/*
 * Callback that receives a colour newly picked by touch.
 */
package com.fenrorix.mirrorphoto.colorpick;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
