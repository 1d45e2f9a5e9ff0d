/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain ad service whose
 * loads always complete on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized");
    }

    public static void setAppMuted(boolean muted) {
        Log.i("MobileAds", "app muted = " + muted);
    }
}
