/*
 * Holds app-wide static values: the photo folder under external storage, the intent key that
 * passes an image path between screens, ad unit ids, a default gravity and the package names of
 * share targets.
 */
package com.fenrorix.mirrorphoto;

import android.view.Gravity;

public class AppConstants {

    public static String APP_FOLDER_NAME = "PHOTO_REFLECT";
    /**
     * Built once when the class loads, so later changes to APP_FOLDER_NAME do not reach it.
     */
    public static String DCIM_FOLDER_PATH = "/DCIM/" + APP_FOLDER_NAME;
    public static String EXTRA_URI_KEY = "uri_main";


    public static String ECOTICON_FOLDER = "ecoticon/";


    /**
     * AD STUFF
     */
    public static String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";



    public static int DEFAULT_GRAVITY = Gravity.CENTER;



    public static String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static String INSTAGRAM_PACKAGE = "com.instagram.android";
}
