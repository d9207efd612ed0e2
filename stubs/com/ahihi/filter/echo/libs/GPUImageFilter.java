/*
 * Stand-in for the GPU filter renderer's filter type (no renderer runs here): a filter that holds
 * a colour matrix.
 */
package com.ahihi.filter.echo.libs;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    private final ColorMatrix colorMatrix;

    public GPUImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
