/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain ad service whose
 * loads always complete on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** The standard banner, 50 density-independent pixels high. */
    public static final AdSize BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
