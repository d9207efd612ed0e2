/*
 * Keeps the screen size in static fields filled by init, a store link prefix for share texts, and
 * helpers for random ints and asset pictures.
 */
package lib.base.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Screen size, the store link prefix and small helpers shared by the screens.
 */
public class AppUtils {

    /**
     * Put before a package name in share texts, it links to that app's store page.
     */
    public static String appLinkPrefix = "https://play.google.com/store/apps/details?id=";
    /**
     * 0 until init has been called.
     */
    public static int screenWidth;
    public static int screenHeight;

    private static final Random random = new Random();

    /**
     * Reads the screen size in pixels from the display metrics.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * A random int from min up to but not including max.
     */
    public static int randomInt(int min, int max) {
        // nextInt needs a positive bound, so max must exceed min; randomInt(3, 7) gives 3 to 6.
        return min + random.nextInt(max - min);
    }

    /**
     * The picture at path under assets, or null when it can't be read.
     */
    public static Drawable getDrawableFromAssets(Context context, String path) {
        // try-with-resources closes the asset stream on success and on failure.
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            return null;
        }
    }
}
