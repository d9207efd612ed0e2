/*
 * Shared Robolectric helpers for the app tests. Each test writes a blank JPEG into its own
 * external storage, starts EditActivity on that path, and drives the UI through tab selection,
 * synthetic touches and dialog lookups. Most helpers idle the main looper, so work posted by a
 * click has run before the caller asserts. The Before method clears FileProvider's static root
 * cache so that Uris resolve against the current test's storage folder. Private state of
 * activities and views is read by field name through reflection, so renaming such a field breaks
 * the tests only at run time.
 */
package com.fenrorix.mirrorphoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Opens the editor the way MainActivity does, on a photo that the test writes, and drives it.
 */
abstract class AppTestBase {

    /**
     * FileProvider keeps each authority's roots for the whole process, but every test has its own
     * external storage folder.
     */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }


    /**
     * Always writes the same name, photo.jpg, so a second call in one test overwrites the first
     * file.
     */
    static File photo(int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static EditActivity startEditor(File photo) {
        // MainActivity has made the save folder before the editor opens
        new File(Environment.getExternalStorageDirectory(), "DCIM/PHOTO_REFLECT").mkdirs();
        // The photo is passed as a plain file path under EXTRA_URI_KEY, not as a Uri, which is
        // also what MainActivityTest expects MainActivity to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(AppConstants.EXTRA_URI_KEY, photo.getPath());
        // setup runs create, start and resume and makes the window visible, so views are measured
        // and laid out before the caller reads their sizes.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * Polls for work that finishes on another thread. Each pass runs the main looper's queued
     * messages, so callbacks posted by a background task are delivered, then sleeps 10 ms. The
     * test fails once 5 s pass without done becoming true.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Selecting a tab fires the TabLayout listeners; the idle afterwards runs anything they
     * posted.
     */
    static void selectTab(View parent, int tabsId, int position) {
        ((TabLayout) parent.findViewById(tabsId)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that a dialog shown by posted work already exists. The cast assumes the
     * latest dialog is a MaterialDialog.
     */
    static MaterialDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sends one event with its down time and event time both set to now and no meta state. It
     * returns whether the view consumed the event, which the sticker tests use to check hit
     * testing.
     */
    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The return type is generic and unchecked, so the caller's target type picks the cast, and a
     * wrong type fails at the caller's assignment.
     */
    static <T> T field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }
}
