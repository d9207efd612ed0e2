/*
 * Robolectric tests of the editor's filter and crop dialogs. Both follow the same path: a tab
 * opens a MaterialDialog, the user works inside it, and POSITIVE stores the result in the
 * activity's editedBitmap and puts a bitmap of full canvas width on the mirror canvas. NEGATIVE
 * leaves both untouched. originalBitmap keeps the uncropped photo, and later tool transforms are
 * applied to both bitmaps.
 */
package com.fenrorix.mirrorphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ahihi.filter.echo.libs.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lib.base.common.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class FilterCropTest extends AppTestBase {

    /**
     * Reads the bitmap of the MirrorView in rlMainMirror to see what the canvas draws.
     */
    private static Bitmap canvasBitmap(EditActivity activity) {
        return field(((FrameLayout) activity.findViewById(R.id.rlMainMirror)).getChildAt(0), "bitmap");
    }

    @Test
    public void filterOkPutsTheFilteredPhotoOnTheCanvasAndCancelLeavesIt() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        View root = activity.getWindow().getDecorView();
        Bitmap original = canvasBitmap(activity);
        // Main tab 1 opens the filter dialog, which offers 18 filters.
        selectTab(root, R.id.tabs, 1);
        MaterialDialog dialog = latestDialog();
        assertEquals(18, ((TabLayout) dialog.getView().findViewById(R.id.tabFilter)).getTabCount());
        selectTab(dialog.getView(), R.id.tabFilter, 3);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancel leaves editedBitmap null and keeps the canvas on the very same bitmap object.
        assertNull(field(activity, "editedBitmap"));
        assertSame(original, canvasBitmap(activity));

        selectTab(root, R.id.tabs, 1);
        dialog = latestDialog();
        GPUImageView preview = dialog.getView().findViewById(R.id.imageFilter);
        assertNotNull(preview.getDrawable());
        selectTab(dialog.getView(), R.id.tabFilter, 3);
        // Picking a filter tints the preview with a color filter straight away, before OK is
        // pressed.
        assertNotNull(preview.getColorFilter());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Bitmap filtered = field(activity, "editedBitmap");
        assertNotNull(filtered);
        // The filtered result is 8/10 of the screen width, e.g. 256 for a width of 320, but the
        // canvas still gets a bitmap of full screen width.
        assertEquals(AppUtils.screenWidth * 8 / 10, filtered.getWidth());
        assertEquals(AppUtils.screenWidth, canvasBitmap(activity).getWidth());
    }

    @Test
    public void cropOkPutsTheChosenPartOnTheCanvasAndLaterToolsTurnBothCopies() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        View root = activity.getWindow().getDecorView();
        // Main tab 4 shows the tool tabs, and tool tab 2 opens the crop dialog.
        selectTab(root, R.id.tabs, 4);
        selectTab(root, R.id.tabsTools, 2);
        MaterialDialog dialog = latestDialog();
        View crop = dialog.getView().findViewById(R.id.cropImageView);
        // the 320 x 160 photo is shown whole, fitted and centred
        Bitmap original = field(activity, "originalBitmap");
        // Fit-centre geometry: the scale is the smaller of the two ratios, and the picture's right
        // and bottom edges lie half its scaled size past the view's centre. For a 400 by 400 view
        // and a 320 by 160 picture, the scale is min(1.25, 2.5) = 1.25, giving right 400, bottom
        // 300, left 0 and top 100.
        float scale = Math.min(crop.getWidth() / (float) original.getWidth(), crop.getHeight() / (float) original.getHeight());
        float right = (crop.getWidth() + original.getWidth() * scale) / 2;
        float bottom = (crop.getHeight() + original.getHeight() * scale) / 2;
        float left = crop.getWidth() - right;
        float top = crop.getHeight() - bottom;
        // Dragging from the picture's bottom-right corner to its centre shrinks the crop window to
        // the top-left quarter, half the picture's width and height.
        touch(crop, MotionEvent.ACTION_DOWN, right, bottom);
        touch(crop, MotionEvent.ACTION_MOVE, (left + right) / 2, (top + bottom) / 2);
        touch(crop, MotionEvent.ACTION_UP, 0, 0);
        // dragged inside far past the picture, the window stops at its edge
        touch(crop, MotionEvent.ACTION_DOWN, (3 * left + right) / 4, (3 * top + bottom) / 4);
        // The grab point is the centre of that quarter window. The drag moves the window rather
        // than resizing it and stops at the picture's bottom-right, so the window stays half by
        // half.
        touch(crop, MotionEvent.ACTION_MOVE, crop.getWidth() * 5, crop.getHeight() * 5);
        touch(crop, MotionEvent.ACTION_UP, 0, 0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Bitmap cropped = field(activity, "editedBitmap");
        // The crop is half the original in each dimension, measured in photo pixels, not view
        // pixels.
        assertEquals(original.getWidth() / 2, cropped.getWidth());
        assertEquals(original.getHeight() / 2, cropped.getHeight());
        assertEquals(AppUtils.screenWidth, canvasBitmap(activity).getWidth());

        // Tool tab 4 turns both bitmaps a quarter, so each new width equals the old height. The
        // canvas shows the turned crop, not the turned original.
        selectTab(root, R.id.tabsTools, 4);
        assertEquals(cropped.getHeight(), ((Bitmap) field(activity, "editedBitmap")).getWidth());
        assertEquals(original.getHeight(), ((Bitmap) field(activity, "originalBitmap")).getWidth());
        assertSame(field(activity, "editedBitmap"), canvasBitmap(activity));
    }
}
