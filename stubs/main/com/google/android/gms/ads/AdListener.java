/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain ad service whose
 * loads always complete on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdOpened() {}

    public void onAdLoaded() {}

    public void onAdLeftApplication() {}

    public void onAdClicked() {}

    public void onAdFailedToLoad(int errorCode) {}
}
