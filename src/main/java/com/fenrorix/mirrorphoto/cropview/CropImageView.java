/*
 * Displays a bitmap fitted in the view and keeps a crop rectangle in the bitmap's pixel
 * coordinates. Drawing and hit tests map that rectangle to the view through pictureToView, while
 * touch deltas go the other way, divided by the display scale, before drag clamps them. A down
 * event picks a corner or the interior, moves drag it, any other event ends the drag, and
 * getCroppedImage cuts the current rectangle from the bitmap.
 */
package com.fenrorix.mirrorphoto.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the whole picture with a crop window over it, at first the whole picture. Dragging a
 * corner resizes the window and dragging inside moves it; the window stays within the picture.
 */
public class CropImageView extends ImageView {
    /**
     * dragging holds NONE, MOVE or a corner index 0 to 3 in corners' order, where bit 0 set means
     * a right corner and bit 1 set a bottom corner.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minSize;
    private Bitmap bitmap;
    // the window in the picture's own pixels
    private final RectF window = new RectF();
    private int dragging = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        // Smallest window side in picture pixels, not scaled by density.
        minSize = 8;
        shadePaint.setColor(Color.argb(140, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // bm must not be null, as its size is read; every new bitmap resets the window.
        window.set(0, 0, bm.getWidth(), bm.getHeight());
    }

    /**
     * The picture's own pixels under the window.
     */
    public Bitmap getCroppedImage() {
        int left = Math.round(window.left);
        int top = Math.round(window.top);
        // The max keeps each side at least 1 pixel; the drag clamps keep the rounded edges inside
        // the bitmap.
        return Bitmap.createBitmap(bitmap, left, top,
                Math.max(1, Math.round(window.right) - left), Math.max(1, Math.round(window.bottom) - top));
    }

    /**
     * The window's corners on the view: top-left, top-right, bottom-left, bottom-right.
     */
    private float[] corners() {
        float[] points = {window.left, window.top, window.right, window.top,
                window.left, window.bottom, window.right, window.bottom};
        pictureToView().mapPoints(points);
        return points;
    }

    /**
     * Maps the picture's pixels to the view, as the image is drawn.
     */
    private Matrix pictureToView() {
        Matrix matrix = new Matrix(getImageMatrix());
        // The image matrix works in the drawable's intrinsic units, which can differ from bitmap
        // pixels by a density factor, so the prescale converts bitmap pixels first; the
        // translation adds the padding the image is drawn inside.
        matrix.preScale((float) getDrawable().getIntrinsicWidth() / bitmap.getWidth(),
                (float) getDrawable().getIntrinsicHeight() / bitmap.getHeight());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float[] c = corners();
        // c[0], c[1] is the top-left and c[6], c[7] the bottom-right corner.
        RectF shown = new RectF(c[0], c[1], c[6], c[7]);
        // Four bands, above, below, left and right of the window, shade everything but the window.
        canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
        for (int i = 0; i < c.length; i += 2) {
            canvas.drawCircle(c[i], c[i + 1], touchRadius / 3, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                dragging = NONE;
                for (int i = 0; i < 4; i++) {
                    // Corners are tried in order, so where two touch circles overlap the lower
                    // index wins.
                    if (Math.hypot(event.getX() - c[2 * i], event.getY() - c[2 * i + 1]) <= touchRadius) {
                        dragging = i;
                        break;
                    }
                }
                if (dragging == NONE) {
                    if (event.getX() < c[0] || event.getX() > c[6] || event.getY() < c[1] || event.getY() > c[7]) {
                        // A press outside both the corners and the window is not claimed, so the
                        // rest of that gesture is not delivered here.
                        return false;
                    }
                    dragging = MOVE;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // FIT_CENTER scales both axes alike, so a unit radius maps to view pixels per
                // picture pixel; a 2000 pixel wide picture shown 500 wide gives 0.25, and a 10
                // pixel finger move becomes 40 picture pixels.
                float scale = pictureToView().mapRadius(1);
                drag((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                invalidate();
                break;
            }
            default:
                dragging = NONE;
                break;
        }
        // Kept after every event, the down included, so the first move measures from the press
        // point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * Moves the dragged corner, or the whole window, by (dx, dy) picture pixels within the picture.
     */
    private void drag(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (dragging == MOVE) {
            // Clamping the step rather than the edges keeps the window's size: with left at 10, dx
            // = -30 becomes -10.
            dx = Math.max(-window.left, Math.min(width - window.right, dx));
            dy = Math.max(-window.top, Math.min(height - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        // MOVE returned above, so only corner indexes reach these bit tests; e.g. 3, bottom-right,
        // moves the right and bottom edges while the others stay.
        if ((dragging & 1) == 0) {
            // Each moved edge stays within the picture and at least minSize from the opposite
            // edge.
            window.left = Math.max(0, Math.min(window.right - minSize, window.left + dx));
        } else {
            window.right = Math.min(width, Math.max(window.left + minSize, window.right + dx));
        }
        if ((dragging & 2) == 0) {
            window.top = Math.max(0, Math.min(window.bottom - minSize, window.top + dy));
        } else {
            window.bottom = Math.min(height, Math.max(window.top + minSize, window.bottom + dy));
        }
    }
}
