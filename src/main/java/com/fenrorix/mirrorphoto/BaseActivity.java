/*
 * Base screen that gathers shared helpers: dp conversion, bitmap scaling, PNG saving, folder
 * creation, media scanning, image sharing through a FileProvider, and AdMob banner and
 * interstitial handling. Work that must run on the main thread goes through postAction, which
 * queues a Command on a Handler bound to the main looper. The progress dialog and runTask both use
 * that queue. runTask hands a TaskCallback to TaskStarter, which puts a new BackgroundTask into
 * the public task field and runs a ProgressTask with it. loadInterstitial must run before
 * showInterstitial.
 */
package com.fenrorix.mirrorphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import lib.base.common.task.BackgroundTask;
import lib.base.common.task.Command;
import lib.base.common.task.TaskCallback;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Shared by showProgress and dismissProgress, where null means no dialog is showing; it is
     * only touched inside posted Commands, so always on the main thread.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until loadInterstitial first runs, then replaced by a fresh instance each time
     * loadInterstitial runs, including from its own listener.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by loadBanner and released in onDestroy; a second loadBanner call replaces the
     * reference, so only the latest banner is destroyed there.
     */
    private AdView bannerAd;
    /**
     * Public and shared: onCreate creates the first one, TaskStarter replaces it on each runTask,
     * and ProgressTask reads its cancelled flag when a job finishes.
     */
    public BackgroundTask task;

    /**
     * Multiplies by screen density and rounds up, so any positive fraction gives at least one
     * pixel; for example 10dp at density 2.625 is 26.25, returned as 27.
     */
    public int dpToPx(float dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        return (int) Math.ceil(px);
    }

    /**
     * Fits the longer side to wantedWidth and keeps the aspect ratio. With wanted 400: 1200x800
     * gives a ratio of 1/3 and 400x266; 800x1200 gives height 400 and width 800*400/1200 = 266 by
     * integer division; 500x500 gives 400x400.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {


        float ratio = (float) wantedWidth / bitmap.getWidth();

        // Only the landscape branch uses this value; the portrait branch overwrites it.
        int hight = (int) (bitmap.getHeight() * ratio);
        // portrait images get the wanted size as their height
        if (bitmap.getWidth() < bitmap.getHeight()) {
            hight = wantedWidth;
            wantedWidth = bitmap.getWidth() * wantedWidth / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, wantedWidth, hight, true);
        } else if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, wantedWidth, hight, true);
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedWidth, true);
        }

        return bitmap;
    }


    public Uri fileToUri(File file) {
        if (file != null)
            return Uri.fromFile(file);
        return null;
    }

    /**
     * Writes the bitmap as PNG, for which the quality value 100 has no effect. Returns filePath on
     * success, or null after printing the stack trace on an I/O failure. An existing file is
     * overwritten, and the parent folder must already exist, for example through createFolder.
     */
    public String saveBitmap(String filePath, Bitmap bitmap) {
        File file = null;
        FileOutputStream out = null;
        try {
            file = new File(filePath);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when an exception skipped the close inside the try block.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Builds a banner for the given unit id and size and starts loading it. When layoutOrder names
     * a LinearLayout in the current content view, the banner is added there, so setContentView
     * must run first. If no such view exists, the banner still loads but is never shown.
     */
    public void loadBanner(int layoutOrder, String unitid, AdSize adSize) {


        LinearLayout llBaner = (LinearLayout) findViewById(layoutOrder);


        bannerAd = new AdView(this);
        bannerAd.setAdSize(adSize);
        bannerAd.setAdUnitId(unitid);


        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        // The callbacks only log; they change no layout or state.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("", "onAdFailedToLoad");

            }

            @Override
            public void c() {
                super.c();
                Log.e("", "onAdLeftApplication");
            }

            @Override
            public void d() {
                super.d();
                Log.e("", "onAdLoaded");
            }

            @Override
            public void a() {
                super.a();
                Log.e("", "onAdClosed");
            }

            @Override
            public void e() {
                super.e();
                Log.e("", "onAdOpened");
            }
        });


        if (llBaner != null) {
            llBaner.addView(bannerAd);
        }

    }


    /**
     * Posted rather than started at once, so the task begins on the main thread after the current
     * message has finished.
     */
    public void runTask(TaskCallback callback) {
        TaskStarter starter = new TaskStarter(BaseActivity.this, callback);
        postAction(starter);
    }

    /**
     * Queues the command with what 0. It runs after the code now executing returns, even when
     * called from the main thread itself.
     */
    public void postAction(final Command action) {
        Message msg = handler.obtainMessage(0, action);
        handler.sendMessage(msg);
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and runs each posted Command there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Command action = (Command) msg.obj;
            action.execute();
        }
    };


    /**
     * Callback that showInterstitial runs either at once or from the interstitial listener.
     */
    public interface Action {
        void run();
    }

    /**
     * loadInterstitial must run first, or interstitialAd is null. When isLoaded() is false, the
     * action runs at once. Otherwise it runs from the a() callback, which also loads the next
     * interstitial.
     */
    public void showInterstitial(final Action action) {


        // Replaces the listener set in loadInterstitial, so only the action from the latest call
        // is kept.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                loadInterstitial();
                action.run();
                super.a();
            }
        });

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            action.run();
        }

    }

    /**
     * path is appended to the external storage root as a string, so it must begin with a slash;
     * "/DCIM/PHOTO_REFLECT" gives <root>/DCIM/PHOTO_REFLECT. mkdirs also creates missing parents,
     * and an existing folder is left alone.
     */
    public void createFolder(String path) {

        File folder = new File(Environment.getExternalStorageDirectory() + path);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
    }

    /**
     * Sends the image, subject and text through a chooser. The MIME type comes from the text after
     * the last dot, so "a.png" gives image/png; a name with no dot uses the whole name as its
     * extension. Any exception, including one from FileProvider or startActivity, is logged and
     * dropped.
     */
    public void shareImageAndText(String imagePath, String appName, String link) {
        try {
            File files = new File(imagePath);
            String ext = files.getName().substring(files.getName().lastIndexOf(".") + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(type);
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= 24) {
                photoURI = FileProvider.getUriForFile(this,
                        "com.fenrorix.mirrorphoto.provider",
                        files);
            } else {
                photoURI = Uri.fromFile(files);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(shareIntent, "Share using"));
        } catch (Exception e) {
            Log.e("", "shareImageAndText error = " + e.toString());
        }
    }

    /**
     * Builds the same intent as shareImageAndText but limits it to packageId with setPackage.
     * Nothing here is caught, so an exception from FileProvider or startActivity reaches the
     * caller.
     */
    public void shareImageToPackage(String imagePath, String appName, String link, String packageId) {
        File files = new File(imagePath);
        String ext = files.getName().substring(files.getName().lastIndexOf(".") + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(type);
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= 24) {
            photoURI = FileProvider.getUriForFile(this,
                    "com.fenrorix.mirrorphoto.provider",
                    files);
        } else {
            photoURI = Uri.fromFile(files);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.setPackage(packageId);
        startActivity(Intent.createChooser(shareIntent, "Share using"));

    }

    /**
     * Opens the store page for packname through a market: URI; if no activity can handle it, the
     * exception is swallowed and nothing happens.
     */
    public void openPlayStore(String packname) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packname)));
        } catch (Exception ex) {

        }
    }

    /**
     * Asks the media scanner to index the file so gallery apps can see it; no MIME type or
     * completion callback is given.
     */
    public void scanFile(String fileName) {

        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileName}, null, null);

    }

    /**
     * Posted, so it runs on the main thread after any showProgress queued earlier. Clearing the
     * field lets the next showProgress build a fresh dialog.
     */
    public void dismissProgress() {
        postAction(new Command() {
            @Override
            public void execute() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Creates and loads a new interstitial, replacing any earlier one. Its a() handler calls this
     * method again, so the next ad starts loading as soon as that callback fires; the other
     * handlers only defer to the base class.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConstants.INTERSTITIAL_AD_UNIT_ID);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void c() {
                super.c();

            }

            @Override
            public void d() {

                super.d();
            }

            @Override
            public void a() {
                loadInterstitial();
            }

            @Override
            public void e() {
                super.e();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Acts as a toggle. With no dialog it shows a non-cancelable "Processing..." dialog; if one is
     * already showing, it dismisses it instead.
     */
    public void showProgress() {

        postAction(new Command() {
            @Override
            public void execute() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                } else {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Initializes the Mobile Ads SDK and gives task a starting BackgroundTask, so the field is
     * never null after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        task = new BackgroundTask();
        float dp = 55;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

    }


    /**
     * Destroys the banner before the base teardown; bannerAd is still null when loadBanner never
     * ran.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Message dialog with a single OK button that dismisses it. The message is stored in the
     * fragment arguments, which the framework keeps when it recreates the fragment.
     */
    public static class MessageDialogFragment extends DialogFragment {

        public static MessageDialogFragment newInstance(String message) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .create();
        }

    }
}
