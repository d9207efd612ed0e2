/*
 * Static helpers: finding a file path for an image Uri, scaling, mirroring and rotating bitmaps
 * into new bitmaps through one matrix-based copy, and reading platform bar heights by resource
 * name.
 */
package com.fenrorix.mirrorphoto.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Bitmap transforms and the platform sizes that the editor works with.
 */
public class BitmapUtils {

    /**
     * A file: Uri gives its path, a content: Uri the media store's data column, anything else null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Asks the media store for the data column only; a missing cursor or an empty result
            // falls through to null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws when the provider has no such column; the
                        // finally closes the cursor on that path and on the return.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Fits the longer side to size, keeping the aspect ratio.
     */
    public static Bitmap scale(Bitmap bitmap, int size, boolean filter) {
        // E.g. 4000 by 3000 to size 1000: ratio 0.25, result 1000 by 750; a smaller picture is
        // enlarged the same way.
        float ratio = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The max keeps a very thin picture from rounding to 0, which createScaledBitmap rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * Scales down so that neither side exceeds max; a smaller picture is returned as it is.
     */
    public static Bitmap resize(Bitmap bitmap, int max) {
        if (bitmap.getWidth() <= max && bitmap.getHeight() <= max) {
            return bitmap;
        }
        return scale(bitmap, max, true);
    }

    /**
     * A new bitmap turned by degrees, positive clockwise.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap takes the rotated bounds, so 90 degrees on 400 by 300 gives 300 by 400.
        return transform(bitmap, matrix);
    }

    /**
     * A copy mirrored left to right.
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return transform(bitmap, matrix);
    }

    /**
     * A copy mirrored top to bottom.
     */
    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        // Filtered copy of the whole bitmap through the matrix; createBitmap sizes the result to
        // the transformed bounds and moves it back to the origin.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int getStatusBarHeight(Context context) {
        return androidDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return androidDimension(context, "navigation_bar_height");
    }

    /**
     * The platform's dimension of that name in pixels, 0 where there is none.
     */
    private static int androidDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the name is not defined, hence the test.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
