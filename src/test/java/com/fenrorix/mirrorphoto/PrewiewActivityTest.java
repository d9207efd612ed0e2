/*
 * Robolectric test of the preview screen that the editor opens after saving. It writes a 60 by 60
 * PNG into the photo folder, opens the screen on that path and waits for the image to load. Each
 * share button wraps an ACTION_SEND Intent for a FileProvider content Uri in a chooser. The first
 * two buttons also set the package from INSTAGRAM_PACKAGE or FACEBOOK_PACKAGE, and the plain share
 * button leaves the package null.
 */
package com.fenrorix.mirrorphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PrewiewActivityTest extends AppTestBase {

    @Test
    public void showsTheSavedImageAndSharesItToOneAppOrAny() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/PHOTO_REFLECT");
        folder.mkdirs();
        // The FileProvider maps this folder to photo_reflect, so this file name must match the
        // last segment of the expected Uri.
        File saved = new File(folder, "PHOTO_REFLECT1.png");
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", saved);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrewiewActivity.class)
                .putExtra(AppConstants.EXTRA_URI_KEY, saved.getPath());
        PrewiewActivity activity = Robolectric.buildActivity(PrewiewActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.imPreview);
        // The drawable is not there right after setup, so idleUntil runs the main looper until it
        // appears.
        idleUntil(() -> preview.getDrawable() != null);
        assertEquals("Saved in /DCIM/PHOTO_REFLECT/", ((TextView) activity.findViewById(R.id.tvPathSave)).getText().toString());

        ShadowActivity shadow = shadowOf(activity);
        int[] buttons = {R.id.btnShareInsta, R.id.btnShareFace, R.id.btnShare};
        String[] packages = {AppConstants.INSTAGRAM_PACKAGE, AppConstants.FACEBOOK_PACKAGE, null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent chooser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/png", send.getType());
            assertEquals(packages[i], send.getPackage());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.fenrorix.mirrorphoto.provider/photo_reflect/PHOTO_REFLECT1.png", stream.toString());
        }
        // Home closes the screen and starts nothing.
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertNull(shadow.getNextStartedActivity());
    }
}
