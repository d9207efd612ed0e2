/*
 * Robolectric tests of the editor screen, from loading the photo to saving it. Each test writes a
 * 400 by 200 JPEG, opens the editor on it and checks private state read by reflection: the scaled
 * originalBitmap, the MirrorView inside rlMainMirror with its bitmap, modeIndex and offsets, and
 * the activity's currentModeIndex. Style tabs pick the mirror mode and tool tabs transform the
 * photo. The save menu item writes a PNG off the main thread and then starts the preview, and
 * leaving with unsaved work goes through a three-button dialog.
 */
package com.fenrorix.mirrorphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrorix.mirrorphoto.e.MirrorTileView;
import com.fenrorix.mirrorphoto.e.MirrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import lib.base.common.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest extends AppTestBase {

    /**
     * Assumes the mirror canvas is the first child of rlMainMirror.
     */
    private static MirrorView mirror(EditActivity activity) {
        return (MirrorView) ((FrameLayout) activity.findViewById(R.id.rlMainMirror)).getChildAt(0);
    }

    @Test
    public void opensPhotoOnMirrorCanvasWithNineStyleTiles() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        MirrorView mirror = mirror(activity);
        // The canvas is a square of the screen width S, and the photo is scaled to width S keeping
        // its 2:1 shape, so it ends up S by S/2.
        int size = AppUtils.screenWidth;
        assertEquals(size, mirror.getWidth());
        assertEquals(size, mirror.getHeight());
        Bitmap original = field(activity, "originalBitmap");
        assertEquals(size, original.getWidth());
        assertEquals(size / 2, original.getHeight());
        // assertSame shows that the canvas draws the activity's own bitmap object.
        assertSame(original, field(mirror, "bitmap"));
        assertEquals(0, (int) field(mirror, "modeIndex"));

        TabLayout styles = activity.findViewById(R.id.tabsStyle);
        assertEquals(9, styles.getTabCount());
        // Tab i's preview tile shows mode i, so the style tab order and the mode index agree.
        for (int i = 0; i < 9; i++) {
            ViewGroup tab = styles.getTabAt(i).getCustomView().findViewById(R.id.tab);
            assertEquals(i, (int) field((MirrorTileView) tab.getChildAt(0), "modeIndex"));
        }
    }

    @Test
    public void exifRotationTurnsThePhotoAndScaleKeepsItsShape() throws Exception {
        File photo = photo(400, 200);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The rotate-90 orientation tag is written into the file itself, so the editor reads it
        // when it decodes the photo.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        EditActivity activity = startEditor(photo);
        Bitmap original = field(activity, "originalBitmap");
        // Turned a quarter, the 2:1 photo becomes 1:2, so it is S/2 wide and S high.
        assertEquals(AppUtils.screenWidth / 2, original.getWidth());
        assertEquals(AppUtils.screenWidth, original.getHeight());

        // Each row holds input width, input height, expected width and expected height for a limit
        // of 100. The longer side is brought to 100 and the other side scaled by the same factor:
        // 200 by 100 gives a factor of 0.5 and so 100 by 50.
        int[][] shapes = {{200, 100, 100, 50}, {100, 200, 50, 100}, {150, 150, 100, 100}};
        for (int[] shape : shapes) {
            Bitmap scaled = activity.scaleBitmap(Bitmap.createBitmap(shape[0], shape[1], Bitmap.Config.ARGB_8888), 100);
            assertEquals(shape[2], scaled.getWidth());
            assertEquals(shape[3], scaled.getHeight());
        }
    }

    @Test
    public void photoThatCannotBeReadShowsErrorAndClosesTheEditor() throws Exception {
        File missing = new File(Environment.getExternalStorageDirectory(), "missing.jpg");
        // Finishing is checked right after setup, so a missing file makes the editor finish during
        // its own start.
        assertTrue(startEditor(missing).isFinishing());
        assertEquals("Images error", ShadowToast.getTextOfLatestToast());

        File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        Files.write(broken.toPath(), "not an image".getBytes());
        // as on a device, data that isn't an image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertTrue(startEditor(broken).isFinishing());
    }

    @Test
    public void styleTabRedrawsCanvasAndDragMovesThePhotoWithinItself() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        MirrorView mirror = mirror(activity);
        selectTab(activity.getWindow().getDecorView(), R.id.tabsStyle, 6);
        assertEquals(6, (int) field(mirror, "modeIndex"));
        assertEquals(6, (int) field(activity, "currentModeIndex"));

        touch(mirror, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mirror, MotionEvent.ACTION_MOVE, 90, 120);
        assertEquals(-10f, (float) field(mirror, "offsetX"), 0.01f);
        // the photo covers the canvas at twice the canvas width: half the overhang either way
        touch(mirror, MotionEvent.ACTION_MOVE, 90 + 4 * AppUtils.screenWidth, 120);
        // On a canvas of width S the photo is 2S wide, an overhang of S, so offsetX is clamped to
        // S/2 however far the drag goes. The photo is exactly S high, which leaves no vertical
        // room, so offsetY stays 0 despite the 20 pixel move down.
        assertEquals(AppUtils.screenWidth / 2f, (float) field(mirror, "offsetX"), 0.01f);
        assertEquals(0f, (float) field(mirror, "offsetY"), 0.01f);
    }

    @Test
    public void toolTabsFlipAndRotateThePhotoTheWayTheirIconsSay() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        MirrorView mirror = mirror(activity);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // Indexed by tool tab: 0 flips left to right, 1 flips top to bottom, and 3 and 4 turn a
        // quarter each way. Tab 2 opens the crop dialog (see FilterCropTest), so it has no entry
        // and is skipped.
        String[] transforms = {"scale -1.0 1.0", "scale 1.0 -1.0", null, "rotate -90.0", "rotate 90.0"};
        for (int tab : new int[]{0, 1, 3, 4}) {
            Bitmap before = field(activity, "originalBitmap");
            selectTab(root, R.id.tabsTools, tab);
            Bitmap after = field(activity, "originalBitmap");
            // Each tool makes a new bitmap, and the canvas is switched to that bitmap.
            assertNotSame(before, after);
            assertSame(after, field(mirror, "bitmap"));
            // The shadow's description builds up over successive tools, so only the text after the
            // last "using matrix" is checked against this tab's transform.
            String description = shadowOf(after).getDescription();
            assertTrue(description.substring(description.lastIndexOf("using matrix")).contains(transforms[tab]));
            // Flips keep the width; a quarter turn makes the old height the new width.
            assertEquals(tab < 3 ? before.getWidth() : before.getHeight(), after.getWidth());
        }
    }

    @Test
    public void saveWritesTheCanvasAsPngAndOpensThePreview() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        ShadowActivity shadow = shadowOf(activity);
        // Saving finishes off the main thread, so the test polls until the preview activity has
        // been started.
        shadow.clickMenuItem(R.id.action_save);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(PrewiewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra(AppConstants.EXTRA_URI_KEY);
        assertTrue(path, path.matches(".*/DCIM/PHOTO_REFLECT/PHOTO_REFLECT\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved PNG is the whole square canvas, with the screen width on each side, not just
        // the photo.
        assertEquals(AppUtils.screenWidth, saved.getWidth());
        assertEquals(AppUtils.screenWidth, saved.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void backWithUnsavedWorkAsksNoCancelOrSave() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        // The toolbar's home button asks before leaving, just as back does. NEGATIVE closes the
        // dialog and stays; NEUTRAL leaves without saving.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        latestDialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(activity.isFinishing());

        EditActivity saving = startEditor(photo(400, 200));
        saving.onBackPressed();
        MaterialDialog dialog = latestDialog();
        // POSITIVE saves first. The save ends by starting the preview, which the test waits for
        // before checking the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> shadowOf(saving).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        // Once the work is saved, a second back opens no new dialog and finishes straight away.
        int dialogs = ShadowDialog.getShownDialogs().size();
        saving.onBackPressed();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(saving.isFinishing());
    }
}
