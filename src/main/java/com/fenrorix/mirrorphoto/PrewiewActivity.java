/*
 * Shows a finished image and lets the user share it. The image path arrives in the EXTRA_URI_KEY
 * extra and is drawn with Glide, center-cropped. Three buttons share the same file: one to
 * Instagram, one to Facebook, and one through a general chooser. The screen also shows the DCIM
 * save folder, and the action bar's up arrow acts as Back.
 */
package com.fenrorix.mirrorphoto;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.base.common.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class PrewiewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as an empty string and is replaced in loadPreview by the intent extra, which is null
     * when the extra is missing; the share buttons send whatever value it holds.
     */
    private String imagePath = "";

    /**
     * Must run before any share click, since it sets the imagePath that onClick sends; onCreate
     * calls it before attaching the listeners.
     */
    private void loadPreview() {

        ImageView imPreview = (ImageView) findViewById(R.id.imPreview);
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra(AppConstants.EXTRA_URI_KEY);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(imagePath);
        requestBuilder.centerCrop();
        requestBuilder.into(imPreview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.init(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prewiew);
        if (getSupportActionBar() != null) {
            // show the custom action bar view
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        getSupportActionBar().setCustomView(R.layout.abs_layout);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back_white);
        TextView txtActionbar = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtActionbar);
        txtActionbar.setText(R.string.strPreviewPhoto);
        txtActionbar.setGravity(Gravity.START);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back_white);

        loadPreview();
        ImageView btnShareInsta = (ImageView) findViewById(R.id.btnShareInsta);
        if (btnShareInsta != null) {
            btnShareInsta.setOnClickListener(this);
        }

        ImageView btnShareFace = (ImageView) findViewById(R.id.btnShareFace);
        if (btnShareFace != null) {
            btnShareFace.setOnClickListener(this);
        }

        ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
        if (btnShare != null) {
            btnShare.setOnClickListener(this);
        }

        TextView tvPathSave = (TextView) findViewById(R.id.tvPathSave);
        // Shows the folder as the strFolder text followed by "/DCIM/PHOTO_REFLECT/".
        String rootPath = getResources().getString(R.string.strFolder) + AppConstants.DCIM_FOLDER_PATH + "/";
        if (tvPathSave != null) {
            tvPathSave.setText(rootPath);
        }

    }

    /**
     * The Instagram and Facebook buttons send the image only to that package, with the app name as
     * subject. The general button opens a chooser and uses the package name as subject. In every
     * case the link is AppUtils.appLinkPrefix plus this package name.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnShareInsta: {
                shareImageToPackage(imagePath, getString(R.string.app_name), AppUtils.appLinkPrefix + getPackageName(), AppConstants.INSTAGRAM_PACKAGE);
                break;
            }

            case R.id.btnShareFace: {
                shareImageToPackage(imagePath, getString(R.string.app_name), AppUtils.appLinkPrefix + getPackageName(), AppConstants.FACEBOOK_PACKAGE);
                break;
            }

            case R.id.btnShare: {
                shareImageAndText(imagePath, getPackageName(), AppUtils.appLinkPrefix + getPackageName());
                break;
            }
        }
    }

    /**
     * The up arrow behaves like Back, and the event is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
