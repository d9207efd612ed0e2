/*
 * Stand-in for the GPU filter renderer's preview view of the same name (no renderer runs here): a
 * plain ImageView that applies the filter's colour matrix.
 */
package com.ahihi.filter.echo.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
    private Bitmap image;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    /**
     * Shows the image through the filter.
     */
    public void setFilter(GPUImageFilter filter) {
        setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
    }

    /**
     * A new bitmap of the image with the filter applied.
     */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(getColorFilter());
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
