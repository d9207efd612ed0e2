/*
 * Runs the photo editor screen: it loads the image path passed in the intent, turns the image by
 * its EXIF orientation, scales it to a square canvas as wide as the screen and draws it through a
 * MirrorView in the chosen mirror style. A main tab strip switches between the style and tool
 * strips and the filter, sticker and text dialogs. Tools flip, rotate or crop the picture, and an
 * accepted crop or filter replaces editedBitmap, which the canvas then shows. Stickers and text
 * are StickerViews on a layer above the canvas, and selectedSticker marks the one in edit mode.
 * onCreate must set canvasSize and availableHeight before setupTabs builds the views and dialogs.
 * A save draws the whole canvas layout into a PNG and then opens the preview screen.
 */
package com.fenrorix.mirrorphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ahihi.filter.echo.libs.FilterFactory;
import com.ahihi.filter.echo.libs.GPUImageFilter;
import lib.base.common.task.TaskCallback;
import lib.base.common.task.Command;

import com.ahihi.filter.echo.libs.GPUImageView;
import com.fenrorix.mirrorphoto.colorpick.LineColorPicker;
import com.fenrorix.mirrorphoto.colorpick.OnColorChangedListener;
import com.fenrorix.mirrorphoto.cropview.CropImageView;
import com.fenrorix.mirrorphoto.d.StickerAdapter;
import com.fenrorix.mirrorphoto.d.StickerResources;
import com.fenrorix.mirrorphoto.e.MirrorTileView;
import com.fenrorix.mirrorphoto.e.MirrorView;
import com.fenrorix.mirrorphoto.f.StickerState;
import com.fenrorix.mirrorphoto.f.StickerView;
import com.fenrorix.mirrorphoto.utils.BitmapUtils;
import com.google.android.gms.ads.AdSize;

import lib.base.common.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity {

    /**
     * Editing modes in the same order as the main tabs built in setupTabs, so onModeSelected maps
     * tab index 0 to STYLE through index 4 to TOOL.
     */
    private enum Mode {
        STYLE,
        FILTER,
        STICKER,
        TEXT,
        TOOL
    }

    /**
     * Set from the main tab index; updateStyleTabsVisibility and updateToolTabsVisibility read it
     * to decide which strip is shown.
     */
    private Mode currentMode;
    private TabLayout toolTabs;
    private TabLayout fontTabs;
    private TabLayout filterTabs;
    private TabLayout styleTabs;
    private TabLayout mainTabs;
    /**
     * Text entry inside the text dialog. addTextSticker renders this view itself into the sticker
     * bitmap, so its font, color and size become the sticker's look.
     */
    private EditText textInput;
    private RelativeLayout canvasLayout;
    /**
     * The sticker and text dialogs are built once by their setup methods and reused, while the
     * filter and crop dialogs are built again each time they open.
     */
    private MaterialDialog stickerDialog;
    private MaterialDialog textDialog;
    /**
     * Points at the preview inside the most recently opened filter dialog; that dialog's filter
     * tabs and OK button both act on it.
     */
    private GPUImageView filterView;
    private RelativeLayout stickerLayer;
    /**
     * The one sticker in edit mode. setActiveSticker and the sticker listeners keep at most one
     * sticker in that state, and a touch on the canvas or a save takes it out of edit mode.
     */
    private StickerView selectedSticker;
    private StickerAdapter stickerAdapter;
    private Typeface fontTypeface;
    /**
     * Index of the mirror style chosen in the style strip; refreshMirrorView reapplies it whenever
     * the displayed bitmap changes.
     */
    private int currentModeIndex = 0;
    /**
     * Looked up after the crop dialog is shown, then read by that dialog's OK button.
     */
    private CropImageView cropView;

    /**
     * Null until a crop or filter is accepted. From then on the canvas shows it, and the flip and
     * rotate tools transform it together with originalBitmap.
     */
    private Bitmap editedBitmap;
    /**
     * The loaded photo, oriented and scaled to canvasSize; the crop and filter dialogs both start
     * from it.
     */
    private Bitmap originalBitmap;

    private MirrorView mirrorView;
    /**
     * Height left over for the tab strips, computed in onCreate; each strip and each tab thumbnail
     * uses half of it.
     */
    private int availableHeight;
    /**
     * Side of the square canvas in pixels, set to the screen width in onCreate.
     */
    private int canvasSize;
    /**
     * Set when a save finishes, so onBackPressed can leave without asking.
     */
    private boolean isSaved = false;
    /**
     * Target path of the current save. The save task replaces it with whatever saveBitmap returns,
     * and that value is then scanned and handed to the preview screen.
     */
    private String savedPath;

    private int textColor = Color.parseColor("#C2185B");

    /**
     * Hex colors offered by the text dialog's color picker, parsed in setupTextDialog in this
     * order; the picker starts on the second entry.
     */
    String[] textColors = {
            "#FFFFFF",
            "#DB7093",
            "#b8c847",
            "#67bb43",
            "#41b691",
            "#4182b6",
            "#4149b6",
            "#7641b6",
            "#b741a7",
            "#c54657",
            "#d1694a",
            "#000000",
    };

    /**
     * Asset name prefixes for the sticker groups, indexed like StickerResources.groups. A tab
     * position selects both the grid images and the prefix, so this array needs at least as many
     * entries as there are groups.
     */
    private String[] stickerCategories = new String[]{
            "emoticon_smile",
            "emoticon_new",
            "animal_sticker",
            "foods_sticker",
            "sticker_love",
            "sticker_tager"
    };

    /**
     * Prefix of the sticker group shown in the grid; addStickerView builds the asset name from it.
     */
    private String selectedCategory = "";

    /**
     * Thumbnails for the filter tabs, one for each filter index passed to FilterFactory;
     * setupFilterTabs reads exactly 18 of them.
     */
    private int[] filterStyles = new int[]{
            R.drawable.style_filter1,
            R.drawable.style_filter2,
            R.drawable.style_filter3,
            R.drawable.style_filter4,
            R.drawable.style_filter5,
            R.drawable.style_filter6,
            R.drawable.style_filter7,
            R.drawable.style_filter8,
            R.drawable.style_filter9,
            R.drawable.style_filter10,
            R.drawable.style_filter11,
            R.drawable.style_filter12,
            R.drawable.style_filter13,
            R.drawable.style_filter14,
            R.drawable.style_filter15,
            R.drawable.style_filter16,
            R.drawable.style_filter17,
            R.drawable.style_filter18
    };

    /**
     * Shows a crop dialog over originalBitmap. On OK the cropped image becomes editedBitmap and is
     * resized into the square canvas, so it replaces any earlier filter result.
     */
    private void showCropDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.strCrop);
        builder.titleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.customView(R.layout.layout_cropview, false);
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                editedBitmap = cropView.getCroppedImage();
                mirrorView.setResizedBitmap(canvasSize, editedBitmap);
                refreshMirrorView();
            }
        });
        MaterialDialog d = builder.show();

        // The custom view is read only after show, and the crop view is filled with the photo
        // before the user can press OK.
        View v = d.getCustomView();
        if (v != null) {
            cropView = (CropImageView) v.findViewById(R.id.cropImageView);
            cropView.setImageBitmap(originalBitmap);
        }
    }

    private void showStickerDialog() {
        // The check stops a second show while the dialog is already up; the show itself is run
        // through postAction.
        if (!stickerDialog.isShowing()) {
            postAction(new Command() {
                @Override
                public void execute() {
                    stickerDialog.show();
                }
            });
        }
    }

    /**
     * Builds a new filter dialog on every open, so filterView and filterTabs are rebound to the
     * new dialog's views and all 18 tabs are created again.
     */
    private void showFilterDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.strFilter);
        builder.theme(Theme.LIGHT);
        builder.titleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.customView(R.layout.layout_filterdialog, false);
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    // The preview works at 80% of the canvas, so the filtered bitmap is scaled
                    // back up to canvasSize before the mirror view gets it. An exception here is
                    // logged rather than thrown.
                    editedBitmap = filterView.getBitmapWithFilterApplied();
                    mirrorView.setBitmap(BitmapUtils.scale(editedBitmap, canvasSize, true));
                    refreshMirrorView();
                } catch (Exception e) {
                    Log.e("EditActivity", "filter failed", e);
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        MaterialDialog d = builder.show();
        // Clearing the dim flag keeps the canvas behind the dialog at full brightness while
        // filters are tried.
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View v = d.getCustomView();
        if (v != null) {
            filterView = (GPUImageView) v.findViewById(R.id.imageFilter);
            // For example, canvasSize 1080 gives a preview height of 864. setupFilterView keeps
            // this height only for portrait or square images.
            int filterImageHight = canvasSize * 8 / 10;
            setupFilterView(filterView, originalBitmap, filterImageHight);
            filterTabs = (TabLayout) v.findViewById(R.id.tabFilter);
            filterTabs.getLayoutParams().height = availableHeight / 2;
            setupFilterTabs();
        }
    }

    private void showTextDialog() {
        if (!textDialog.isShowing()) {
            textDialog.show();
        }
    }

    private void openFilterMode() {
        showFilterDialog();
    }

    /**
     * Shows the style strip only in STYLE mode and hides it in every other mode. INVISIBLE keeps
     * the strip's space in the layout, and the early returns skip the call when the strip is
     * already in the right state.
     */
    private void updateStyleTabsVisibility() {
        if (currentMode == Mode.STYLE) {
            if (styleTabs.getVisibility() == View.VISIBLE) {
                return;
            }
            styleTabs.setVisibility(View.VISIBLE);
            return;
        } else if (styleTabs.getVisibility() == View.INVISIBLE) {
            return;
        }

        styleTabs.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the same rule as updateStyleTabsVisibility to the tool strip, keyed on TOOL mode.
     */
    private void updateToolTabsVisibility() {
        if (currentMode == Mode.TOOL) {
            if (toolTabs.getVisibility() == View.VISIBLE) {
                return;
            }
            toolTabs.setVisibility(View.VISIBLE);
            return;
        } else if (toolTabs.getVisibility() == View.INVISIBLE) {
            return;
        }

        toolTabs.setVisibility(View.INVISIBLE);
    }

    /**
     * position is the filter tab index. If FilterFactory returns null, the current filter stays in
     * place, and any Throwable, including one from FilterFactory, is only printed.
     */
    private void applyFilter(GPUImageView imageView, int position) {
        try {
            GPUImageFilter filter = FilterFactory.createFilter(EditActivity.this, position);
            if (filter != null) {
                imageView.setFilter(filter);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Sizes the preview to the bitmap's aspect ratio and gives the GPU view a scaled copy, so
     * filters run on a small image instead of the full canvas bitmap.
     */
    private void setupFilterView(GPUImageView filterView, Bitmap bitmap, int newHeight) {
        int newWidth;
        // landscape
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // In landscape the preview width is 80% of screenWidth and the passed height is
            // ignored. For example, with 1000 and a 2000x1000 bitmap: width 800, height
            // 800*1000/2000 = 400. Integer division rounds down.
            newWidth = AppUtils.screenWidth * 8 / 10;
            newHeight = AppUtils.screenWidth * 8 / 10 * bitmap.getHeight() / bitmap.getWidth();
        } else {// portrait
            // Portrait and square images keep the passed height. For example, height 864 and a
            // 600x800 bitmap give width 864*600/800 = 648.
            newWidth = newHeight * bitmap.getWidth() / bitmap.getHeight();
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        filterView.getLayoutParams().width = newWidth;
        filterView.getLayoutParams().height = newHeight;
        filterView.setImage(scaledBitmap);
    }

    /**
     * Precondition: v is not null. The old sticker leaves edit mode first, so only one sticker is
     * ever in edit mode.
     */
    private void setActiveSticker(StickerView v) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = v;
        selectedSticker.setInEdit(true);
    }

    /**
     * index is the main tab position. Only STYLE and TOOL change which strip is visible; FILTER,
     * STICKER and TEXT open their dialogs and leave the strips as they were.
     */
    private void onModeSelected(int index) {
        switch (index) {
            case 0:
                currentMode = Mode.STYLE;
                updateStyleTabsVisibility();
                updateToolTabsVisibility();
                break;
            case 1:
                currentMode = Mode.FILTER;
                openFilterMode();
                break;
            case 2:
                currentMode = Mode.STICKER;
                showStickerDialog();
                break;
            case 3:
                currentMode = Mode.TEXT;
                showTextDialog();
                break;
            case 4:
                currentMode = Mode.TOOL;
                updateStyleTabsVisibility();
                updateToolTabsVisibility();
                break;
        }
    }

    /**
     * Decodes the file and returns a copy turned by its EXIF orientation. It returns null when the
     * file doesn't decode or its EXIF can't be read.
     */
    private Bitmap loadOrientedBitmap(String path) {

        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(path);
        // A file that does not decode gets the same null and error toast as unreadable EXIF.
        if (bitmap == null) {
            return null;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Only the three rotation tags are handled. Flip, transpose, normal and undefined
        // orientations all reach the default case, get an identity matrix and keep their pixels
        // unturned.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                break;
        }
        // Filtering is on so the rotated pixels are smoothed. For 90 and 270 degrees the width and
        // height swap, so a 4000x3000 image comes back as 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * position is the tool tab index: 0 and 1 flip, 2 opens the crop dialog, 3 rotates by -90
     * degrees and 4 rotates by 90 degrees.
     */
    private void onToolSelected(int position) {
        switch (position) {
            case 0:
                flipHorizontal();
                break;
            case 1:
                flipVertical();
                break;
            case 2:
                showCropDialog();
                break;
            case 3:
                rotateCounterClockwise();
                break;
            case 4:
                rotateClockwise();
                break;
        }
    }

    /**
     * Adds one tab for each name in the fonts_items array. Each tab shows the same label in its
     * own face, loaded from the font asset folder, and choosing a tab applies that face to the
     * text input.
     */
    private void setupFontTabs() {
        fontTabs.getLayoutParams().height = availableHeight / 2;

        final String[] fontNames = getResources().getStringArray(R.array.fonts_items);

        if (fontNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                TabLayout.Tab tab = fontTabs.newTab();
                TextView tv = (TextView) View.inflate(this, R.layout.col_typeface, null);
                tv.setText(getResources().getString(R.string.strFont));
                // Typeface.createFromAsset throws when the asset is missing, so every name in the
                // array needs a matching font file.
                Typeface tf = Typeface.createFromAsset(getAssets(), "font/" + fontNames[i]);
                tv.setTypeface(tf);
                tab.setCustomView(tv);
                fontTabs.addTab(tab);
            }
        }

        fontTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions match the array indices because the tabs were added in array
                // order. fontTypeface records the chosen face.
                Typeface tf = Typeface.createFromAsset(getAssets(), "font/" + fontNames[tab.getPosition()]);
                fontTypeface = tf;

                textInput.setTypeface(tf);
            }
        });

    }

    /**
     * Turns the dialog text into a sticker: the EditText is drawn into a bitmap, wrapped in a
     * StickerView on the sticker layer and made the active sticker. Empty text adds nothing.
     */
    private void addTextSticker() {
        final String textOfEdt = textInput.getText().toString();
        if (textOfEdt.length() == 0) {
            return;
        }

        // make EditText and cursor transparent
        textInput.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTranparent));
        // Cursor, selection, error and composing marks are cleared before drawing, because draw
        // captures exactly what the view shows.
        textInput.setCursorVisible(false);
        textInput.setSelectAllOnFocus(false);
        textInput.setError(null);
        textInput.setSelected(false);
        textInput.clearComposingText();
        // draw the text input into a bitmap of its current size
        final Bitmap textBitmap = Bitmap.createBitmap(textInput.getWidth(), textInput.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(textBitmap);
        // Laying the view out at the origin makes draw render into the top left of the bitmap. The
        // input must already have a non-zero size, since Bitmap.createBitmap rejects zero width or
        // height.
        textInput.layout(0, 0, textInput.getWidth(), textInput.getHeight());
        textInput.draw(canvas);

        final StickerView textView = new StickerView(this, false);
        textView.setBitmap(textBitmap);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        stickerLayer.addView(textView, lp);

        // oldState keeps the first view, so delete and replace always remove that view from the
        // layer. A replacement goes in with the same full-size params.
        final StickerState oldState = new StickerState(textView, textBitmap);
        setActiveSticker(textView);

        textView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerLayer.removeView(oldState.view);
            }

            @Override
            public void onSelected(StickerView textView) {
                // Moves edit mode to the tapped sticker. It reads selectedSticker directly, and
                // setActiveSticker above has already set that field.
                selectedSticker.setInEdit(false);
                selectedSticker = textView;
                selectedSticker.setInEdit(true);

            }

            @Override
            public void onReplaced(StickerView replacement) {
                stickerLayer.removeView(oldState.view);
                stickerLayer.addView(replacement, lp);
            }
        });
    }

    /**
     * Builds the 18 filter thumbnail tabs. A single params object, square at half of
     * availableHeight, sizes both each tab container and its image. A tab's position is the filter
     * index passed to applyFilter.
     */
    private void setupFilterTabs() {
        final RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tabLayoutParams.height = availableHeight / 2;
        tabLayoutParams.width = availableHeight / 2;
        // Must not exceed filterStyles.length, which is 18, since each tab reads filterStyles[i].
        final int COUNT_OF_FILTER_STYLES = 18;
        for (int i = 0; i < COUNT_OF_FILTER_STYLES; i++) {
            TabLayout.Tab t = filterTabs.newTab();
            View v = View.inflate(this, R.layout.custom_tab_style, null);
            RelativeLayout tab = (RelativeLayout) v.findViewById(R.id.tab);
            tab.setLayoutParams(tabLayoutParams);
            ImageView mv = new ImageView(this);
            tab.addView(mv);
            mv.setLayoutParams(tabLayoutParams);
            mv.setImageResource(filterStyles[i]);

            t.setCustomView(v);
            filterTabs.addTab(t);
        }

        filterTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                applyFilter(filterView, index);
            }
        });
    }

    /**
     * Builds the sticker dialog once: a tab for each group in StickerResources.groups sits above a
     * grid of that group's images. Tapping a grid item adds that sticker and closes the dialog.
     */
    private void setupStickerDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.strTitleEmoticonDialog);
        builder.titleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.customView(R.layout.layout_emoticon, false);
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        stickerDialog = builder.build();

        // The grid starts on group 0, so the prefix starts on the matching first entry.
        selectedCategory = stickerCategories[0];

        View v = stickerDialog.getCustomView();

        if (v != null) {
            final GridView grid = (GridView) v.findViewById(R.id.gridPageFragment);
            final TabLayout tabs = (TabLayout) v.findViewById(R.id.tabsEmoticon);
            tabs.getLayoutParams().height = availableHeight / 2;

            stickerAdapter = new StickerAdapter(this, StickerResources.groups[0]);
            grid.setAdapter(stickerAdapter);

            for (int i = 0; i < StickerResources.groups.length; i++) {
                TabLayout.Tab tab = tabs.newTab();
                // Each tab icon is a randomly picked image from its group, so every group needs
                // enough entries for any index AppUtils.randomInt(1, 10) can return.
                ImageView iv = new ImageView(this);
                // only use for view icon each group
                iv.setImageResource(StickerResources.groups[i][AppUtils.randomInt(1, 10)]);
                tab.setCustomView(iv);
                tabs.addTab(tab);
            }

            tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int pos = tab.getPosition();
                    // A new adapter for the chosen group is set on the grid, and the prefix is
                    // updated with it, so grid positions and asset names refer to the same group.
                    stickerAdapter = new StickerAdapter(EditActivity.this, StickerResources.groups[pos]);
                    stickerAdapter.notifyDataSetChanged();
                    selectedCategory = stickerCategories[pos];
                    grid.setAdapter(stickerAdapter);
                }
            });

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid position p maps to asset image p + 1 in addStickerView.
                    addStickerView(selectedCategory, position);
                    stickerDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the text dialog once, with its font, color and size controls; OK turns the entered
     * text into a sticker and closes the dialog.
     */
    private void setupTextDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.strTitleTextDialog);
        builder.titleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.customView(R.layout.layout_text, false);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                addTextSticker();
                textDialog.dismiss();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        textDialog = builder.build();

        // This face is used until a font tab is chosen.
        fontTypeface = Typeface.createFromAsset(getAssets(), "font/UVNBaiSau.TTF");

        View v = textDialog.getCustomView();
        if (v != null) {

            fontTabs = (TabLayout) v.findViewById(R.id.tabsStyle);
            textInput = (EditText) v.findViewById(R.id.edtMain);
            textInput.setTypeface(fontTypeface);

            // textInput color
            LineColorPicker lineColorPicker = (LineColorPicker) v.findViewById(R.id.lineColorPick);

            // Parses the hex strings in order and copies them into the int array that the picker
            // takes.
            List<Integer> colorList = new ArrayList<>();
            for (int i = 0; i < textColors.length; i++) {
                colorList.add(Color.parseColor(textColors[i]));
            }
            // convert to int array!
            int[] colors = new int[colorList.size()];
            for (int i = 0; i < colorList.size(); i++) {
                colors[i] = colorList.get(i).intValue();
            }
            lineColorPicker.setColors(colors);
            lineColorPicker.setSelectedColor(colors[1]);
            lineColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    Log.d("EditActivity", "Selected color " + Integer.toHexString(color));
                    // The text and the hint both take the color, so the input previews the color
                    // that the rendered sticker will have.
                    textColor = color;
                    textInput.setTextColor(textColor);
                    textInput.setHintTextColor(textColor);
                }
            });

            // text size
            SeekBar seekTextSize = (SeekBar) v.findViewById(R.id.sbTextSize);
            // getTextSize returns pixels, and progress is applied back with COMPLEX_UNIT_PX, so
            // the bar and the text use the same unit. For example, 48px text starts the bar at 48.
            // SeekBar clamps a size above its max.
            int size = (int) textInput.getTextSize();
            seekTextSize.setProgress(size);
            seekTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // fonts
        setupFontTabs();

    }

    /**
     * Before any crop or filter, only originalBitmap exists and it is flipped and shown.
     * Afterwards both bitmaps flip together, so a later crop or filter that starts from the
     * original matches what is shown. With no bitmap at all, nothing happens.
     */
    private void flipHorizontal() {
        if (editedBitmap == null && originalBitmap != null) {
            originalBitmap = BitmapUtils.flipHorizontal(originalBitmap);
            mirrorView.setBitmap(originalBitmap);
            refreshMirrorView();
        } else if (editedBitmap != null) {
            originalBitmap = BitmapUtils.flipHorizontal(originalBitmap);
            editedBitmap = BitmapUtils.flipHorizontal(editedBitmap);
            mirrorView.setBitmap(editedBitmap);
            refreshMirrorView();
        }

    }

    /**
     * Handles the same two cases as flipHorizontal, using BitmapUtils.flipVertical.
     */
    private void flipVertical() {
        Log.e("MODE", "bitmapTmp = " + editedBitmap);
        if (editedBitmap == null && originalBitmap != null) {
            originalBitmap = BitmapUtils.flipVertical(originalBitmap);
            mirrorView.setBitmap(originalBitmap);
            refreshMirrorView();
        } else if (editedBitmap != null) {
            originalBitmap = BitmapUtils.flipVertical(originalBitmap);
            editedBitmap = BitmapUtils.flipVertical(editedBitmap);
            mirrorView.setBitmap(editedBitmap);
            refreshMirrorView();
        }
    }

    /**
     * Builds the editor screen: the main, tool and style tab strips, the square canvas with its
     * MirrorView, the ads, and the text and sticker dialogs. canvasSize and availableHeight must
     * be set before it runs.
     */
    private void setupTabs() {
        currentMode = Mode.STYLE;

        mainTabs = (TabLayout) findViewById(R.id.tabs);
        if (mainTabs != null) {
            mainTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary),
                    ContextCompat.getColor(this, R.color.textColorPrimary)
            );
            // The order in which tabs are added here fixes the indices that onModeSelected
            // handles.
            TabLayout.Tab tab0 = mainTabs.newTab();
            tab0.setText("Styles");
            tab0.setIcon(R.mipmap.ic_style_white);
            mainTabs.addTab(tab0);

            TabLayout.Tab tab1 = mainTabs.newTab();
            tab1.setText("Filters");
            tab1.setIcon(R.mipmap.ic_filter_white);
            mainTabs.addTab(tab1);

            TabLayout.Tab tab2 = mainTabs.newTab();
            tab2.setText("Sticker");
            tab2.setIcon(R.mipmap.ic_emoticon_white);
            mainTabs.addTab(tab2);

            TabLayout.Tab tab3 = mainTabs.newTab();
            tab3.setText("Text");
            tab3.setIcon(R.mipmap.ic_text_white);
            mainTabs.addTab(tab3);


            TabLayout.Tab tab4 = mainTabs.newTab();
            tab4.setText("Tools");
            tab4.setIcon(R.mipmap.ic_tools_white);
            mainTabs.addTab(tab4);
        }
        // Both callbacks dispatch the tab index, so either one runs the handler for that tab.
        mainTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onModeSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onModeSelected(tab.getPosition());
            }
        });

        toolTabs = (TabLayout) findViewById(R.id.tabsTools);
        if (toolTabs != null) {
            // Tool tab positions 0 to 4 follow the order in which the tabs are added, and these
            // are the indices onToolSelected handles.
            TabLayout.Tab toolFlipVerticalTab = toolTabs.newTab();
            toolFlipVerticalTab.setIcon(R.mipmap.ic_flip_v_white);
            toolTabs.addTab(toolFlipVerticalTab);
            TabLayout.Tab toolFlipHorizontalTab = toolTabs.newTab();
            toolFlipHorizontalTab.setIcon(R.mipmap.ic_flip_h_white);
            toolTabs.addTab(toolFlipHorizontalTab);
            TabLayout.Tab toolCropTab = toolTabs.newTab();
            toolCropTab.setIcon(R.mipmap.ic_crop_white);
            toolTabs.addTab(toolCropTab);
            TabLayout.Tab toolRotateLeftTab = toolTabs.newTab();
            toolRotateLeftTab.setIcon(R.mipmap.ic_rotate_left_white);
            toolTabs.addTab(toolRotateLeftTab);
            TabLayout.Tab toolRotateRightTab = toolTabs.newTab();
            toolRotateRightTab.setIcon(R.mipmap.ic_rotate_right_white);
            toolTabs.addTab(toolRotateRightTab);
        }

        toolTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onToolSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onToolSelected(tab.getPosition());
            }
        });

        canvasLayout = (RelativeLayout) findViewById(R.id.rlMainALl);
        if (canvasLayout != null) {
            // The canvas layout is forced square at the screen width; saveImage later draws this
            // layout into the saved file.
            canvasLayout.getLayoutParams().height = canvasSize;
            canvasLayout.getLayoutParams().width = canvasSize;
        }

        stickerLayer = (RelativeLayout) findViewById(R.id.rlMainSticker);

        FrameLayout imageFrame = (FrameLayout) findViewById(R.id.rlMainMirror);

        Intent intent = getIntent();

        if (intent != null && imageFrame != null) {
            String imagePath = intent.getStringExtra(AppConstants.EXTRA_URI_KEY);

            if (imagePath != null && imagePath.length() > 0) {
                // The image is oriented, then scaled with scaleBitmap against canvasSize, before
                // MirrorView gets it with style index 0.
                originalBitmap = loadOrientedBitmap(imagePath);

                if (originalBitmap != null) {
                    originalBitmap = scaleBitmap(originalBitmap, canvasSize);
                    mirrorView = new MirrorView(this, canvasSize, canvasSize, originalBitmap, 0);

                    imageFrame.addView(mirrorView);
                } else {
                    Toast.makeText(this, "Images error", Toast.LENGTH_SHORT).show();
                }

            }
        }

        // Without a picture there is nothing to edit, so the editor closes.
        if (mirrorView == null) {
            finish();
            return;
        }

        mirrorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the canvas takes the active sticker out of edit mode. Returning
                // false leaves the touch for MirrorView's own handling.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                return false;
            }
        });

        mirrorView.updateMirror();

        styleTabs = (TabLayout) findViewById(R.id.tabsStyle);

        if (styleTabs != null) {
            // Nine previews, one for each mirror style index 0 to 8, each a MirrorTileView drawn
            // from originalBitmap at half of availableHeight.
            final int COUNT_OF_ALL_MIRROR_STYLES = 9;
            final RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tabLayoutParams.height = availableHeight / 2;
            tabLayoutParams.width = availableHeight / 2;
            for (int i = 0; i < COUNT_OF_ALL_MIRROR_STYLES; i++) {
                TabLayout.Tab t = styleTabs.newTab();
                View v = View.inflate(this, R.layout.custom_tab_style, null);
                RelativeLayout tab = (RelativeLayout) v.findViewById(R.id.tab);
                tab.setLayoutParams(tabLayoutParams);
                // create mirror images, the view content parameters ensure MirrorView will fit the tab view
                MirrorTileView mv = new MirrorTileView(this, availableHeight / 2, 0, originalBitmap, i);
                // The preview's listener returns true and the view is disabled, so the preview
                // takes no input of its own.
                mv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                mv.setEnabled(false);
                tab.addView(mv);
                t.setCustomView(v);
                styleTabs.addTab(t);
            }
            styleTabs.invalidate();
            styleTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tab position becomes the style index of the main canvas. It is kept in
                    // currentModeIndex so refreshMirrorView can reapply it after later edits.
                    currentModeIndex = tab.getPosition();
                    mirrorView.setCurrentModeIndex(currentModeIndex);
                    mirrorView.invalidate();
                    mirrorView.updateMirror();
                }
            });
            styleTabs.invalidate();
        }

        // set appropriate heights for the tab layouts
        mainTabs.getLayoutParams().height = availableHeight / 2;
        toolTabs.getLayoutParams().height = availableHeight / 2;
        styleTabs.getLayoutParams().height = availableHeight / 2;

        // AD
        loadBanner(R.id.admobBannerEdit, AppConstants.BANNER_AD_UNIT_ID, AdSize.BANNER);
        loadInterstitial();

        // Both dialogs are built here, up front, so the Sticker and Text tabs only need to show
        // them; each dialog sizes its tab strip from availableHeight.
        setupTextDialog();
        // sticker
        setupStickerDialog();
    }

    /**
     * Passes 90 degrees to BitmapUtils.rotate and keeps both bitmaps in step, as flipHorizontal
     * does.
     */
    private void rotateClockwise() {
        if (editedBitmap == null && originalBitmap != null) {
            originalBitmap = BitmapUtils.rotate(originalBitmap, 90f);
            mirrorView.setBitmap(originalBitmap);
            refreshMirrorView();
        } else if (editedBitmap != null) {
            originalBitmap = BitmapUtils.rotate(originalBitmap, 90f);
            editedBitmap = BitmapUtils.rotate(editedBitmap, 90f);
            mirrorView.setBitmap(editedBitmap);
            refreshMirrorView();
        }

    }

    /**
     * Passes -90 degrees to BitmapUtils.rotate and handles the same two cases as rotateClockwise.
     */
    private void rotateCounterClockwise() {
        if (editedBitmap == null && originalBitmap != null) {
            originalBitmap = BitmapUtils.rotate(originalBitmap, -90f);
            mirrorView.setBitmap(originalBitmap);
            refreshMirrorView();
        } else if (editedBitmap != null) {
            originalBitmap = BitmapUtils.rotate(originalBitmap, -90f);
            editedBitmap = BitmapUtils.rotate(editedBitmap, -90f);
            mirrorView.setBitmap(editedBitmap);
            refreshMirrorView();
        }
    }

    /**
     * Saves the canvas as a PNG. It shows progress, takes the active sticker out of edit mode and
     * writes a drawing of the canvas layout. It then scans the file and, after the interstitial
     * step, opens the preview screen with the saved path.
     */
    private void saveImage() {
        showProgress();
        // The millisecond timestamp in the file name keeps saves made at different moments from
        // sharing a name.
        savedPath = Environment.getExternalStorageDirectory() + AppConstants.DCIM_FOLDER_PATH + "/" + AppConstants.APP_FOLDER_NAME + System.currentTimeMillis() + ".png";

        // This runs before the capture, so the saved image shows the sticker out of edit mode.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }

        runTask(new TaskCallback() {
            @Override
            public void run() {
                // make a screenshot of the final image by drawing the canvas layout into a bitmap
                final Bitmap screenshotBitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(screenshotBitmap);
                canvasLayout.draw(canvas);
                // savedPath takes the value saveBitmap returns, and onFinished passes that value
                // on.
                savedPath = saveBitmap(savedPath, screenshotBitmap);
            }

            @Override
            public void onFinished(boolean cancelled) {
                scanFile(savedPath);
                showInterstitial(new Action() {
                    @Override
                    public void run() {
                        // Marking the image as saved here lets a later back press leave without
                        // the unsaved warning.
                        isSaved = true;
                        dismissProgress();

                        Intent intent = new Intent(EditActivity.this, PrewiewActivity.class);
                        intent.putExtra(AppConstants.EXTRA_URI_KEY, savedPath);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Update style mirror view method
     */
    private void refreshMirrorView() {
        // Reapplies the chosen style to the new bitmap and invalidates the view so the canvas
        // redraws.
        mirrorView.setCurrentModeIndex(currentModeIndex);
        mirrorView.invalidate();
    }

    /**
     * add stickerView view method
     */
    public void addStickerView(String path, int index) {

        // Loads image index + 1 of the given group prefix from the sticker assets. For example,
        // prefix sticker_love and grid position 2 read sticker_love3.png from the sticker folder.
        final StickerView stickerView = new StickerView(this);

        try {

            BitmapDrawable bimapDrawable = (BitmapDrawable) AppUtils.getDrawableFromAssets(this, AppConstants.ECOTICON_FOLDER + path + (index + 1) + ".png");
            Bitmap tmpBitmap = bimapDrawable != null ? bimapDrawable.getBitmap() : null;
            // The sticker is resized against the screen height by BitmapUtils.resize before it
            // goes on the layer.
            Bitmap resizeBitmap = BitmapUtils.resize(tmpBitmap, AppUtils.screenHeight);
            stickerView.setBitmap(resizeBitmap);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            stickerLayer.addView(stickerView, lp);

            // oldState pins the first view for the delete and replace callbacks, as in
            // addTextSticker.
            final StickerState oldState = new StickerState(stickerView, resizeBitmap);
            setActiveSticker(stickerView);

            stickerView.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onDelete() {
                    stickerLayer.removeView(oldState.view);
                }

                @Override
                public void onSelected(StickerView stickerView) {
                    selectedSticker.setInEdit(false);
                    selectedSticker = stickerView;
                    selectedSticker.setInEdit(true);
                }

                @Override
                public void onReplaced(StickerView replacement) {
                    stickerLayer.removeView(oldState.view);
                    stickerLayer.addView(replacement, lp);
                }
            });
        } catch (Exception e) {
            // An exception while loading or resizing is logged, and the sticker view is not added
            // to the layer.
            Log.d("EditActivity", "-- error resize bitmap  in addStickerView function");
        }

    }

    /**
     * When nothing has been saved, the user is asked first: Save runs saveImage, No finishes
     * without saving and Cancel only closes the prompt.
     */
    @Override
    public void onBackPressed() {
        if (isSaved) {
            super.onBackPressed();
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.strSaveWarning);
            builder.titleColor(ContextCompat.getColor(this, R.color.colorPrimary));
            builder.positiveText(R.string.strSave);
            builder.negativeText(R.string.cancel);
            builder.neutralText(R.string.no);
            builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    saveImage();
                    dialog.dismiss();
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Computes the screen-derived sizes before setupTabs, which reads canvasSize and
     * availableHeight to size the canvas, the strips and the dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is called ahead of super.onCreate and before any AppUtils field below is read.
        AppUtils.init(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        if (getSupportActionBar() != null) {
            // show the custom action bar view
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        getSupportActionBar().setCustomView(R.layout.abs_layout);
        // This comes after the display options because setDisplayOptions replaces all flags with
        // DISPLAY_SHOW_CUSTOM; this call turns the up arrow back on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back_white);

        TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtActionbar);
        tv.setText(R.string.strEditPhoto);

        // Zero elevation removes the action bar's shadow.
        getSupportActionBar().setElevation(0.0F);

        // The tab strips are sized from what is left of the screen height after the bars, the
        // square canvas and 60dp. For example, with screenHeight = 1920, bars of 72 and 144,
        // screenWidth = 1080 and 60dp = 180px, this gives 444, so each strip is 222px high. The
        // result is not clamped, so it can be zero or negative on short screens.
        availableHeight = AppUtils.screenHeight -
                BitmapUtils.getStatusBarHeight(this) -
                BitmapUtils.getNavigationBarHeight(this) -
                AppUtils.screenWidth -
                dpToPx(60.0F);

        // The canvas is square, with its side equal to the screen width.
        canvasSize = AppUtils.screenWidth;

        setupTabs();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed, so it also gets the unsaved-changes prompt.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_save) {
            // Saving from the menu runs the same path as the Save button of the back prompt.
            saveImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
