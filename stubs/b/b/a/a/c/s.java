/*
 * Stand-in for the GPU filter renderer's filter type of the same name (no renderer runs here): a
 * filter that holds a colour matrix.
 */
package b.b.a.a.c;

import android.graphics.ColorMatrix;

public class s {
    private final ColorMatrix colorMatrix;

    public s(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
