/*
 * Positions a bitmap through matrix, which holds its whole translation, scale and rotation, and
 * derives the rest from it: screen corners for the frame and handles, and an inverse map for hit
 * tests. A down event picks, in order, the delete, flip or rotate handle or the picture body;
 * moves then translate or rotate-and-scale the matrix. Delete, select and flip go to the
 * OperationListener, and flip leaves this view as it is and hands the listener a mirrored copy.
 */
package com.fenrorix.mirrorphoto.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.fenrorix.mirrorphoto.utils.BitmapUtils;

/**
 * One sticker picture over the canvas. In edit state it shows a frame with handles: delete at the
 * top-left corner, flip at the top-right (when it has one) and rotate-and-scale at the
 * bottom-right. A press on the picture selects it and drags it; a press elsewhere is left to the
 * views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onSelected(StickerView stickerView);

        void onReplaced(StickerView replacement);
    }

    /**
     * Indexes into the corners array: top-left, top-right, bottom-right.
     */
    private static final int DELETE_CORNER = 0;
    private static final int FLIP_CORNER = 1;
    private static final int ROTATE_CORNER = 2;
    /**
     * Gesture modes, set on a down event and cleared by any event other than down or move.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int ROTATE = 2;

    private final boolean hasFlip;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * True once matrix holds a placement, so later size changes don't re-centre a moved sticker.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private OperationListener listener;

    public StickerView(Context context) {
        this(context, true);
    }

    public StickerView(Context context, boolean hasFlip) {
        super(context);
        this.hasFlip = hasFlip;
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(handleRadius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // Before layout the width is 0 and onSizeChanged does the placing instead.
        if (getWidth() > 0) {
            place(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null) {
            place(w, h);
        }
    }

    /**
     * Centres the picture, scaled so that its longer side is half the view's shorter side.
     */
    private void place(int width, int height) {
        // E.g. a 1000 by 600 view and a 400 by 200 picture: scale 600 / 2 / 400 = 0.75, giving 300
        // by 150 at offset (350, 225).
        float scale = Math.min(width, height) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /**
     * The picture's corners on the view: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        framePaint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            // The modulo closes the frame from the last corner back to the first.
            int next = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * next], c[2 * next + 1], framePaint);
        }
        drawHandle(canvas, c, DELETE_CORNER, Color.rgb(229, 57, 53));
        drawHandle(canvas, c, ROTATE_CORNER, Color.rgb(30, 136, 229));
        if (hasFlip) {
            drawHandle(canvas, c, FLIP_CORNER, Color.rgb(67, 160, 71));
        }
    }

    private void drawHandle(Canvas canvas, float[] c, int corner, int color) {
        framePaint.setColor(color);
        // framePaint keeps Paint's default fill style, so handles are filled discs, while the
        // frame lines use the stroke width set in the constructor.
        canvas.drawCircle(c[2 * corner], c[2 * corner + 1], handleRadius, framePaint);
    }

    private boolean onHandle(float[] c, int corner, float x, float y) {
        // Touches count within one and a half times the drawn radius, 18 dp for a 12 dp handle.
        return Math.hypot(x - c[2 * corner], y - c[2 * corner + 1]) <= handleRadius * 1.5f;
    }

    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into picture pixels tests the rotated, scaled rectangle itself,
        // not its bounding box.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /**
     * Hands a new sticker with the mirrored picture, in the same place and with the same listener,
     * to onReplaced.
     */
    private void flip() {
        StickerView replacement = new StickerView(getContext(), hasFlip);
        replacement.bitmap = BitmapUtils.flipHorizontal(bitmap);
        // Copying the matrix and setting placed keeps the copy exactly here; without placed, its
        // first layout would centre it again.
        replacement.matrix.set(matrix);
        replacement.placed = true;
        replacement.listener = listener;
        listener.onReplaced(replacement);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // A listener must be set before touches arrive, as the handle and body presses
                // call it; handles answer only in edit state, and delete is checked first, so it
                // wins where handles overlap.
                if (inEdit && onHandle(c, DELETE_CORNER, x, y)) {
                    listener.onDelete();
                    return true;
                }
                if (inEdit && hasFlip && onHandle(c, FLIP_CORNER, x, y)) {
                    flip();
                    return true;
                }
                if (inEdit && onHandle(c, ROTATE_CORNER, x, y)) {
                    mode = ROTATE;
                } else if (onPicture(x, y)) {
                    mode = MOVE;
                    listener.onSelected(this);
                } else {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // postTranslate applies after rotation and scale, so the picture follows the
                    // finger pixel for pixel.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ROTATE) {
                    rotateAndScale(x, y);
                }
                invalidate();
                break;
            default:
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Turns and scales the picture about its centre as the handle moves from the last point to
     * (x, y).
     */
    private void rotateAndScale(float x, float y) {
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        // E.g. centre (100, 100), last (150, 100), now (100, 200): distances 50 and 100 give scale
        // 2, and angles 0 and 90 degrees a 90 degree turn, clockwise on screen as y grows
        // downward.
        double before = Math.hypot(lastX - center[0], lastY - center[1]);
        double after = Math.hypot(x - center[0], y - center[1]);
        // With the finger on the centre a distance is 0, which would divide by zero, so that step
        // is skipped.
        if (before > 0 && after > 0) {
            float scale = (float) (after / before);
            double angle = Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]);
            matrix.postScale(scale, scale, center[0], center[1]);
            // Both act about the same centre, which neither moves, so it stays put on screen.
            matrix.postRotate((float) Math.toDegrees(angle), center[0], center[1]);
        }
    }
}
