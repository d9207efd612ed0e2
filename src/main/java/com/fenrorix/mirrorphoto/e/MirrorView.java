/*
 * Keeps one scaled, centred placement of the photo in drawMatrix, rebuilt by updateMirror whenever
 * the photo, padding or drag offset changes, together with the triangle clip and its reflection.
 * onDraw reuses that placement for every piece: four clipped, possibly flipped quarters, or the
 * triangle drawn once as is and once through the diagonal reflection. Touch only changes the
 * offset and calls updateMirror, which clamps it.
 */
package com.fenrorix.mirrorphoto.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.fenrorix.mirrorphoto.utils.BitmapUtils;

/**
 * Shows the photo scaled to cover the view, centred, in one of nine mirror styles: 0 the left half
 * reflected onto the right, 1 the right onto the left, 2 the top onto the bottom, 3 the bottom onto
 * the top, 4 to 7 the top-left, top-right, bottom-left or bottom-right quarter reflected into all
 * four, 8 the top-left triangle reflected across the diagonal onto the other. Dragging moves which
 * part of the photo is shown.
 */
public class MirrorView extends View {

    // For styles 0 to 7 the picture is drawn in quarters (0 top-left, 1 top-right, 2 bottom-left,
    // 3 bottom-right); quarter q shows the source quarter flipped by (q ^ SOURCE) & FLIPS, where
    // bit 1 flips left-right and bit 2 top-bottom.
    private static final int[] SOURCE = {0, 1, 0, 2, 0, 1, 2, 3};
    /**
     * Example, mode 6: SOURCE 2 and FLIPS 3, so quarter 1 gets (1 ^ 2) & 3 = 3 and shows the
     * bottom-left quarter turned over both ways, while quarter 2 gets 0 and shows itself.
     */
    private static final int[] FLIPS = {1, 1, 2, 2, 3, 3, 3, 3};
    private static final int DIAGONAL = 8;

    private final int viewWidth;
    private final int viewHeight;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private final Matrix diagonalReflection = new Matrix();
    private final Path triangle = new Path();
    private Bitmap bitmap;
    private int modeIndex;
    // the picture's size inside the padding
    private float width;
    private float height;
    /**
     * Drag offset in view pixels from the centred position, kept within the photo's overhang on
     * each side.
     */
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    public MirrorView(Context context, int width, int height, Bitmap bitmap, int modeIndex) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        this.modeIndex = modeIndex;
        setBitmap(bitmap);
    }

    /**
     * Replaces the photo and centres it again.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        offsetX = 0;
        offsetY = 0;
        updateMirror();
    }

    public void setResizedBitmap(int size, Bitmap bitmap) {
        setBitmap(BitmapUtils.scale(bitmap, size, true));
    }

    public void setCurrentModeIndex(int modeIndex) {
        // Nothing here redraws, so the style shows from the next draw on.
        this.modeIndex = modeIndex;
    }

    /**
     * Works out where the photo lies from its size and the drag offset, the offset kept so that the
     * photo still covers the picture, and redraws.
     */
    public void updateMirror() {
        width = viewWidth - getPaddingLeft() - getPaddingRight();
        height = viewHeight - getPaddingTop() - getPaddingBottom();
        // Covering scale: a 200 by 100 area over a 100 by 100 photo takes max(2, 1) = 2, so the
        // photo is drawn 200 by 200 and overhangs 50 above and below, letting offsetY run from -50
        // to 50.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        float spareX = (bitmap.getWidth() * scale - width) / 2;
        float spareY = (bitmap.getHeight() * scale - height) / 2;
        offsetX = Math.max(-spareX, Math.min(spareX, offsetX));
        offsetY = Math.max(-spareY, Math.min(spareY, offsetY));
        drawMatrix.setScale(scale, scale);
        // Shifting by minus the overhang centres the scaled photo; the offset moves it from there.
        drawMatrix.postTranslate(offsetX - spareX, offsetY - spareY);

        triangle.reset();
        triangle.moveTo(0, 0);
        triangle.lineTo(width, 0);
        triangle.lineTo(0, height);
        triangle.close();
        // (x, y) -> (width - y * width / height, height - x * height / width)
        diagonalReflection.setValues(new float[]{0, -width / height, width, -height / width, 0, height, 0, 0, 1});
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always the size given to the constructor, whatever the parent offers.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything below works in the picture's own coordinates inside the padding.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (modeIndex == DIAGONAL) {
            drawTriangle(canvas);
            // After the concat the same clip and drawMatrix land on the lower-right triangle,
            // mirrored across the diagonal.
            canvas.concat(diagonalReflection);
            drawTriangle(canvas);
            return;
        }
        for (int quarter = 0; quarter < 4; quarter++) {
            int flips = (quarter ^ SOURCE[modeIndex]) & FLIPS[modeIndex];
            // Bit 0 of the quarter picks the right half and bit 1 the bottom half.
            float left = (quarter & 1) * width / 2;
            float top = (quarter >> 1) * height / 2;
            canvas.save();
            canvas.clipRect(left, top, left + width / 2, top + height / 2);
            // Flipping about the picture's centre maps the source quarter onto this one, where the
            // clip shows it.
            canvas.scale((flips & 1) != 0 ? -1 : 1, (flips & 2) != 0 ? -1 : 1, width / 2, height / 2);
            canvas.drawBitmap(bitmap, drawMatrix, paint);
            canvas.restore();
        }
    }

    private void drawTriangle(Canvas canvas) {
        canvas.save();
        canvas.clipPath(triangle);
        canvas.drawBitmap(bitmap, drawMatrix, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw finger deltas move the photo with the finger in unflipped areas;
                // updateMirror clamps the sum.
                offsetX += event.getX() - lastX;
                offsetY += event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                updateMirror();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
