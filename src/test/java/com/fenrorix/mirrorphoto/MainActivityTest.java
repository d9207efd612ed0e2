/*
 * Robolectric tests of the start screen: its layout, the Play Store shortcut, and the camera and
 * gallery paths into the editor. Each button first asks for a runtime permission, with request
 * code 111 for the camera and 222 for the gallery. A grant creates the photo folder and starts the
 * capture or pick intent. A denial adds a fragment tagged dialog and starts nothing. The activity
 * result is then turned into a file path and handed to EditActivity under EXTRA_URI_KEY.
 */
package com.fenrorix.mirrorphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import lib.base.common.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsHeaderBannerSlotAndButtons() {
        MainActivity activity = start();
        View top = activity.findViewById(R.id.llTop);
        // The header keeps a 1024:500 width to height ratio with integer division, e.g. 500 * 720
        // / 1024 = 351 on a screen 720 wide.
        assertEquals(500 * AppUtils.screenWidth / 1024, top.getLayoutParams().height);
        assertTrue(((ViewGroup) activity.findViewById(R.id.llBaner)).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCamera).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnGallery).getVisibility());
    }

    @Test
    public void webExtraOpensPlayStore() {
        // The package name in the web extra goes straight into a market details Uri.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("web", "com.example.app");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs any posted work before the test looks for the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.app"), started.getData());
    }

    @Test
    public void cameraAsksThenCapturesAndOpensEditor() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Clears everything started so far, so the next started activity read is the capture
        // intent.
        shadow.clearNextStartedActivities();

        // The grant is recorded in the application and also passed to onRequestPermissionsResult.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri uses the app's FileProvider authority, which lets the camera write into
        // the photo folder.
        assertEquals("com.fenrorix.mirrorphoto.provider", output.getAuthority());
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/PHOTO_REFLECT");
        assertTrue(folder.isDirectory());

        // A cancelled capture opens nothing.
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        // the screen may be recreated while the camera is open
        MainActivity recreated = controller.recreate().get();
        // The result carries no data Intent, so the file path chosen before the capture has to
        // survive the recreation. The editor gets that path, inside the photo folder, with the
        // same file name as the output Uri.
        recreated.onActivityResult(100, Activity.RESULT_OK, null);
        Intent editor = shadowOf(recreated).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        String path = editor.getStringExtra(AppConstants.EXTRA_URI_KEY);
        assertEquals(folder, new File(path).getParentFile());
        assertTrue(output.getPath().endsWith(new File(path).getName()));
    }

    @Test
    public void cameraDenialShowsRationaleAndMessage() {
        MainActivity activity = start();
        // With the rationale flag on, the click shows an explanation dialog and requests nothing
        // until that dialog's POSITIVE button is pressed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.btnCamera).performClick();
        MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();

        // executePendingTransactions commits the added fragment so that findFragmentByTag can see
        // it.
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryAsksThenPicksAndOpensEditor() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnGallery).performClick();
        // The gallery path asks for WRITE_EXTERNAL_STORAGE with request code 222.
        assertEquals(222, shadow.getLastRequestedPermission().requestCode);
        shadow.clearNextStartedActivities();
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog"));

        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/PHOTO_REFLECT").isDirectory());

        File photo = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        // A file Uri gives its path directly.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra(AppConstants.EXTRA_URI_KEY));

        // a content Uri is turned into the path in its data column
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        // Stub cursor for the content Uri: setQuery and close do nothing, moveToFirst reports a
        // row, only the DATA column has an index (0), and that column holds the photo's path.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            }

            @Override
            public void close() {
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }
        });
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(photo.getPath(), shadow.getNextStartedActivity().getStringExtra(AppConstants.EXTRA_URI_KEY));
    }
}
