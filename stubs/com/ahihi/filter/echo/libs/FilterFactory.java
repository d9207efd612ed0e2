/*
 * Stand-in for the GPU filter renderer's filter factory (no renderer runs here): each of the 18
 * filter tabs gets a colour matrix of its own.
 */
package com.ahihi.filter.echo.libs;

import android.content.Context;
import android.graphics.ColorMatrix;

public class FilterFactory {

    /**
     * The filter of the tab at position, or null for any other position.
     */
    public static GPUImageFilter createFilter(Context context, int position) {
        ColorMatrix matrix = new ColorMatrix();
        switch (position) {
            case 0: // grey
                matrix.setSaturation(0);
                break;
            case 1: // sepia
                matrix.setSaturation(0);
                matrix.postConcat(scale(1.15f, 0.95f, 0.7f, 0));
                break;
            case 2: // negative
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 3: // vivid
                matrix.setSaturation(2.2f);
                break;
            case 4: // warm
                matrix.set(scale(1.25f, 1.05f, 0.75f, 0));
                break;
            case 5: // cool
                matrix.set(scale(0.8f, 1f, 1.3f, 0));
                break;
            case 6: // bright
                matrix.set(scale(1f, 1f, 1f, 60));
                break;
            case 7: // dark
                matrix.set(scale(0.55f, 0.55f, 0.55f, 0));
                break;
            case 8: // contrast
                matrix.set(scale(1.7f, 1.7f, 1.7f, -90));
                break;
            case 9: // faded
                matrix.setSaturation(0.5f);
                matrix.postConcat(scale(0.7f, 0.7f, 0.7f, 70));
                break;
            case 10: // red channel only
                matrix.set(scale(1f, 0f, 0f, 0));
                break;
            case 11: // green tint
                matrix.set(scale(0.7f, 1.3f, 0.7f, 0));
                break;
            case 12: // magenta tint
                matrix.set(scale(1.3f, 0.7f, 1.3f, 0));
                break;
            case 13: // colours swapped round
                matrix.set(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 14: // colours swapped the other way
                matrix.set(new float[]{0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 15: // turned about the red axis
                matrix.setRotate(0, 60);
                break;
            case 16: // turned about the blue axis
                matrix.setRotate(2, 60);
                break;
            case 17: // night green
                matrix.setSaturation(0);
                matrix.postConcat(scale(0.3f, 1.4f, 0.4f, 10));
                break;
            default:
                return null;
        }
        return new GPUImageFilter(matrix);
    }

    private static ColorMatrix scale(float red, float green, float blue, float add) {
        return new ColorMatrix(new float[]{red, 0, 0, 0, add, 0, green, 0, 0, add, 0, 0, blue, 0, add, 0, 0, 0, 1, 0});
    }
}
