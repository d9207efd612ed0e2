/*
 * Start screen that gets a photo, either from the camera or from the gallery, and hands its file
 * path to EditActivity under EXTRA_URI_KEY. On API 23 and up, each button first checks its runtime
 * permission, requesting it with an optional explanation dialog; a grant reported to
 * onRequestPermissionsResult repeats the original action. The camera writes a timestamped PNG into
 * the DCIM app folder through EXTRA_OUTPUT, and the gallery returns a URI that is turned into a
 * path. onActivityResult tells the two apart by request code, and imagePath holds the camera
 * target between launch and result.
 */
package com.fenrorix.mirrorphoto;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import lib.base.common.AppUtils;
import lib.base.common.task.Command;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.fenrorix.mirrorphoto.utils.BitmapUtils;
import com.google.android.gms.ads.AdSize;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Target file for the camera: takePhoto sets it before launching, and onActivityResult reads
     * it for request 100 because the capture result carries no path.
     */
    private String imagePath;


    /**
     * Starts EditActivity with the image path in EXTRA_URI_KEY; a null path is passed along as it
     * is.
     */
    private void openEditor(String uri) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra(AppConstants.EXTRA_URI_KEY, uri);
        startActivity(intent);
    }

    /**
     * Sizes the header at a 500:1024 ratio of the screen width, so 1080 px wide gives 540000/1024
     * = 527 px. The params object is changed in place before the first layout. Buttons missing
     * from the layout get no listener.
     */
    private void initViews() {
        RelativeLayout llTop = (RelativeLayout) findViewById(R.id.llTop);
        ViewGroup.LayoutParams params = llTop.getLayoutParams();
        params.height = (500 * AppUtils.screenWidth) / 1024;
        loadBanner(R.id.llBaner, AppConstants.BANNER_AD_UNIT_ID, AdSize.BANNER);

        LinearLayout btnCamera = (LinearLayout) findViewById(R.id.btnCamera);
        LinearLayout btnGallery = (LinearLayout) findViewById(R.id.btnGallery);

        if (btnCamera != null) {
            btnCamera.setOnClickListener(this);
        }

        if (btnGallery != null) {
            btnGallery.setOnClickListener(this);
        }
    }

    /**
     * When the platform says a rationale is due, which follows an earlier denial, it first shows
     * an explanation; OK asks again with code 111, and Cancel only closes the dialog. Otherwise it
     * asks directly. The answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.request_permission_camera);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA},
                            111);
                }
            });

            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });

            builder.show();

        } else {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},
                    111);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.request_permission_storage);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            222);
                }
            });

            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });

            builder.show();

        } else {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    222);
        }

    }

    /**
     * On API 23 and up without storage permission, it requests it and returns; a grant calls this
     * method again from onRequestPermissionsResult. Otherwise it makes sure the folder exists and
     * opens a picker for JPEG or PNG images with request code 200.
     */
    public void pickImage(String folder) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }
        createFolder(folder);

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(photoPickerIntent, 200);
    }

    /**
     * Builds a unique target such as <root>/DCIM/PHOTO_REFLECT/PHOTO_REFLECT<millis>.png. It then
     * checks camera permission on API 23 and up, creates the folder, and asks a camera app to
     * write the full image there with request code 100.
     */
    public void takePhoto() {

        String dirPcath = Environment.getExternalStorageDirectory() + AppConstants.DCIM_FOLDER_PATH;
        // Set before the permission check, so a retry after a grant builds a new path with a fresh
        // timestamp.
        imagePath = dirPcath + "/" + AppConstants.APP_FOLDER_NAME + System.currentTimeMillis() + ".png";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
                return;
            }
        }
        createFolder(AppConstants.DCIM_FOLDER_PATH);

        File files = new File(imagePath);
        Uri photoURI;
        // On API 24 and up another app needs a content URI to write the file; older versions get a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            photoURI = FileProvider.getUriForFile(this,
                    "com.fenrorix.mirrorphoto.provider",
                    files);
        } else {
            photoURI = fileToUri(files);
        }
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(pictureIntent, 100);
    }

    /**
     * Only OK results act. For 100 the camera wrote to imagePath, which is scanned into the
     * gallery and then opened. For 200 BitmapUtils turns the picked URI into a file path. Other
     * results are only logged, and each result is passed on to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    scanFile(imagePath);
                    path = imagePath;
                    openEditor(path);
                    break;
                case 200:
                    // For this request, data carries the URI of the picked item.
                    path = BitmapUtils.getPathFromUri(this, data.getData());
                    openEditor(path);
                    break;

            }
        } else {

            Log.e("MainActivity", "RESULT_CANLCE");
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // The camera may outlive this screen, so the capture path is kept across a recreation.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imagePath = savedInstanceState.getString("imagePath");
    }

    @Override
    public void onClick(View view) {
        // The camera button starts a capture; the gallery button checks storage access and then
        // opens the picker.
        switch (view.getId()) {
            case R.id.btnCamera: {
                takePhoto();
                break;
            }

            case R.id.btnGallery:
                pickImage(AppConstants.DCIM_FOLDER_PATH);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before initViews, which reads AppUtils.screenWidth.
        AppUtils.init(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            // show the custom action bar view
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        getSupportActionBar().setCustomView(R.layout.abs_layout);

        // Extras are scanned by key, and only "web" acts: its value is passed to openPlayStore as
        // a package name. The call is posted, so the store opens only after onCreate and the view
        // setup have finished. Every other key is only logged.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                final String url = getIntent().getExtras().getString(key);
                Log.d("MainActivity", "Key: " + key + " Value: " + url);
                if (key.equals("web")) {
                    postAction(new Command() {
                        @Override
                        public void execute() {
                            openPlayStore(url);
                        }
                    });
                }
            }

        }


        initViews();
    }


    /**
     * Codes 111 and 222 come from the two request methods. A grant repeats the original action. A
     * denial, or an empty result when the request was interrupted, shows the matching explanation
     * in a message dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 111) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                MessageDialogFragment
                        .newInstance(getString(R.string.request_permission_camera))
                        .show(getFragmentManager(), "dialog");
            }
        } else if (requestCode == 222) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage(AppConstants.DCIM_FOLDER_PATH);
            } else {
                MessageDialogFragment
                        .newInstance(getString(R.string.request_permission_storage))
                        .show(getFragmentManager(), "dialog");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
