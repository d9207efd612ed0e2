/*
 * Robolectric tests of stickers and text on the editor's sticker layer, rlMainSticker. Main tab 2
 * opens the sticker dialog, whose group tabs fill a grid from StickerResources. Clicking an item
 * closes the dialog and adds a StickerView as the layer's last child, and only that newest sticker
 * is in edit. Main tab 3 opens the text dialog, which styles an EditText and turns non-empty text
 * into a StickerView on the same layer. Touches move, turn, flip or delete the sticker in edit
 * through its corner handles.
 */
package com.fenrorix.mirrorphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Matrix;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrorix.mirrorphoto.d.StickerResources;
import com.fenrorix.mirrorphoto.f.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest extends AppTestBase {

    /**
     * Checks that the grid shows the resource at that position before clicking it. The last
     * latestDialog call is there only for its idle, so the added sticker is in place before the
     * layer's last child is read.
     */
    private static StickerView addSticker(EditActivity activity, int group, int position) {
        selectTab(activity.getWindow().getDecorView(), R.id.tabs, 2);
        MaterialDialog dialog = latestDialog();
        selectTab(dialog.getView(), R.id.tabsEmoticon, group);
        GridView grid = dialog.getView().findViewById(R.id.gridPageFragment);
        assertEquals(StickerResources.groups[group][position], grid.getAdapter().getItem(position));
        grid.performItemClick(null, position, position);
        assertFalse(dialog.isShowing());
        ViewGroup layer = activity.findViewById(R.id.rlMainSticker);
        latestDialog();
        return (StickerView) layer.getChildAt(layer.getChildCount() - 1);
    }

    @Test
    public void stickerIsAddedFromItsGroupThenMovedTurnedAndDeleted() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        selectTab(activity.getWindow().getDecorView(), R.id.tabs, 2);
        TabLayout groups = latestDialog().getView().findViewById(R.id.tabsEmoticon);
        assertEquals(6, groups.getTabCount());
        // The probe dialog is dismissed so that the next addSticker starts with no dialog open.
        latestDialog().dismiss();

        ViewGroup layer = activity.findViewById(R.id.rlMainSticker);
        StickerView sticker = addSticker(activity, 3, 4);
        assertEquals(1, layer.getChildCount());
        // inEdit marks the sticker whose handles are shown.
        assertTrue(field(sticker, "inEdit"));
        // centred at half the canvas: corners at a quarter and three quarters of it
        float quarter = layer.getWidth() / 4f;
        float middle = 2 * quarter;
        // A down inside the sticker is consumed, and moving 50 left drags the whole sticker 50
        // left.
        assertTrue(touch(layer, MotionEvent.ACTION_DOWN, middle, middle));
        touch(layer, MotionEvent.ACTION_MOVE, middle - 50, middle);
        touch(layer, MotionEvent.ACTION_UP, middle - 50, middle);
        // The right edge moved from 3 quarters to 3 quarters minus 50, so a point 10 inside the
        // old edge now misses and the event is not consumed.
        assertFalse(touch(layer, MotionEvent.ACTION_DOWN, 3 * quarter - 10, middle));

        // the rotate handle turned a quarter clockwise about the centre brings the delete handle
        // to the top-right corner
        float centre = middle - 50;
        // Relative to the centre (centre, middle), the handle goes from (+quarter, +quarter) to
        // (-quarter, +quarter). That is the same distance away, so the sticker turns 90 degrees
        // without changing size.
        assertTrue(touch(layer, MotionEvent.ACTION_DOWN, centre + quarter, 3 * quarter));
        touch(layer, MotionEvent.ACTION_MOVE, centre - quarter, 3 * quarter);
        touch(layer, MotionEvent.ACTION_UP, centre - quarter, 3 * quarter);
        // Touching the delete handle's new place removes the sticker from the layer.
        touch(layer, MotionEvent.ACTION_DOWN, centre + quarter, quarter);
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void onlyOneStickerIsInEditAndFlipReplacesItInPlace() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        ViewGroup layer = activity.findViewById(R.id.rlMainSticker);
        StickerView first = addSticker(activity, 0, 0);
        StickerView second = addSticker(activity, 5, 9);
        // Adding a second sticker takes edit away from the first.
        assertFalse(field(first, "inEdit"));
        assertTrue(field(second, "inEdit"));
        float quarter = layer.getWidth() / 4f;
        // Both stickers are centred in the same place, and a touch there keeps the top one, the
        // second, in edit.
        touch(layer, MotionEvent.ACTION_DOWN, 2 * quarter, 2 * quarter);
        assertTrue(field(second, "inEdit"));
        // The up is sent to the root view to end that gesture before the next down.
        touch(activity.findViewById(R.id.rlMainMirror).getRootView(), MotionEvent.ACTION_UP, 0, 0);

        // The top-right handle of the sticker in edit flips it. The view is replaced by a new one
        // at the same index, with an equal matrix and hasFlip set, and the first sticker is left
        // untouched.
        assertTrue(touch(layer, MotionEvent.ACTION_DOWN, 3 * quarter, quarter));
        assertEquals(2, layer.getChildCount());
        assertSame(first, layer.getChildAt(0));
        StickerView replacement = (StickerView) layer.getChildAt(1);
        assertNotSame(second, replacement);
        assertEquals((Matrix) field(second, "matrix"), field(replacement, "matrix"));
        assertTrue(field(replacement, "hasFlip"));
    }

    @Test
    public void textDialogAddsStyledTextAsStickerAndEmptyTextNothing() throws Exception {
        EditActivity activity = startEditor(photo(400, 200));
        View root = activity.getWindow().getDecorView();
        ViewGroup layer = activity.findViewById(R.id.rlMainSticker);
        selectTab(root, R.id.tabs, 3);
        // OK with the box empty adds nothing.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, layer.getChildCount());

        selectTab(root, R.id.tabs, 3);
        MaterialDialog dialog = latestDialog();
        EditText input = dialog.getView().findViewById(R.id.edtMain);
        input.setText("Hello");
        Object font = input.getTypeface();
        // Style tab 2 sets a different typeface on the input.
        selectTab(dialog.getView(), R.id.tabsStyle, 2);
        assertNotSame(font, input.getTypeface());
        View picker = dialog.getView().findViewById(R.id.lineColorPick);
        // The touch is at 2.5/12 of the picker's width, the middle of its third twelfth, one pixel
        // from the top.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 2.5f / 12, 1);
        assertEquals(Color.parseColor("#b8c847"), input.getCurrentTextColor());
        ((SeekBar) dialog.getView().findViewById(R.id.sbTextSize)).setProgress(60);
        // The progress of 60 set just above becomes a text size of 60, read back in pixels by
        // getTextSize.
        assertEquals(60f, input.getTextSize(), 0.01f);

        // OK turns the styled text into one StickerView, unflipped and in edit.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, layer.getChildCount());
        StickerView text = (StickerView) layer.getChildAt(0);
        assertFalse(field(text, "hasFlip"));
        assertTrue(field(text, "inEdit"));
    }
}
