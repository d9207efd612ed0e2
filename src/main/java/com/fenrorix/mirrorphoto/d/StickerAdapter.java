/*
 * Adapts an array of drawable resource ids to a grid of square image cells, one per id, with the
 * position as item id and the boxed id as item.
 */
package com.fenrorix.mirrorphoto.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The sticker grid: one square picture per drawable.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final int[] drawables;

    public StickerAdapter(Context context, int[] drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public Object getItem(int position) {
        return drawables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, so only its picture is set.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Passing the width spec for both dimensions makes each cell as tall as it is
                    // wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(drawables[position]);
        return imageView;
    }
}
