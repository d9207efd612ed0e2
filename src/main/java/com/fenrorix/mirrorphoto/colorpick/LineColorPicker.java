/*
 * Draws a row of equal-width colour cells and frames every cell whose value equals the selected
 * colour. The setters only store and redraw. A touch maps its x position to a cell, and only when
 * that cell's colour differs from the current one does it become selected and reach the listener.
 */
package com.fenrorix.mirrorphoto.colorpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A line of equal colour cells; the selected one is drawn with a frame. A touch picks the cell
 * under the finger.
 */
public class LineColorPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty so drawing and touch work before setColors; cells are matched by value, so
     * equal entries are framed together.
     */
    private int[] colors = new int[0];
    private int selectedColor;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Marks a colour without telling the listener.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividing by at least 1 keeps the cell width finite when there are no colours.
        float cell = (float) getWidth() / Math.max(1, colors.length);
        float frame = getHeight() / 8f;
        for (int i = 0; i < colors.length; i++) {
            boolean selected = colors[i] == selectedColor;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
            if (selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(frame);
                // Dark frame on light cells, light frame on dark: yellow gives 255 + 255 + 0 = 510
                // > 384, so black.
                paint.setColor(Color.red(colors[i]) + Color.green(colors[i]) + Color.blue(colors[i]) > 384 ? Color.BLACK : Color.WHITE);
                // Inset by the stroke width so the centred stroke stays inside the cell.
                canvas.drawRect(i * cell + frame, frame, (i + 1) * cell - frame, getHeight() - frame, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        // E.g. width 300 with 5 colours and x 250 gives 250 * 5 / 300 = 4, the last cell; x beyond
        // the edges, possible while dragging, is clamped on the next line.
        int index = (int) (event.getX() * colors.length / getWidth());
        int color = colors[Math.max(0, Math.min(colors.length - 1, index))];
        if (color != selectedColor) {
            selectedColor = color;
            invalidate();
            if (listener != null) {
                listener.onColorChanged(color);
            }
        }
        // Claiming the down event keeps move events coming, so sliding along the row keeps
        // picking.
        return true;
    }
}
