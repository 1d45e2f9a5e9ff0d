/*
 * Drives AdManager through the AppHost harness. Each test launches MyActivity under Robolectric,
 * calls AdManager's static methods, and runs idle() so that work posted to the main looper has
 * run. It then checks the banner view, the pixel height AdManager reports, the CallProxy calls
 * collected by told(), and the log lines. The @Config qualifiers switch between a portrait phone,
 * a landscape phone and a landscape tablet.
 */
package com.lorsalin.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class AdManagerTest extends AppHost {
    /**
     * The expected banner height is 50 dp converted by the display density and rounded: 50 px at
     * mdpi (density 1), 100 px at density 2.
     */
    private int bannerHeight() {
        return Math.round(50 * activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void bannerShowsInPortraitUntilHidden() {
        launch();
        assertEquals(View.INVISIBLE, banner().getVisibility());
        AdManager.showBannerAd();
        // The test reads visibility and height only after idle(), so showing is allowed to finish
        // in posted main-looper work.
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(bannerHeight(), AdManager.getAdHeightInPixels());
        assertTrue(told().contains("callAdViewVisibilityNotification()"));
        AdManager.hideBannerAd();
        // Hiding is checked with no idle() in between, so it must take effect at once.
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void bannerHiddenInLandscapeOnAPhone() {
        launch();
        AdManager.showBannerAd();
        idle();
        assertEquals(View.INVISIBLE, banner().getVisibility());
        assertEquals(0, AdManager.getAdHeightInPixels());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void bannerShowsInLandscapeOnATablet() {
        launch();
        // The qualifiers give a 1280x800 dp mdpi screen, and the test holds only if
        // getScreenSize() is above 7 for it.
        assertTrue(AdManager.getScreenSize() > 7);
        AdManager.showBannerAd();
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(bannerHeight(), AdManager.getAdHeightInPixels());
    }

    @Test
    public void interstitialClosesAndTheNextOneLoads() {
        launch();
        // Launch-time calls are dropped so that the exact-list check below sees only what the
        // interstitial calls produce.
        told().clear();
        AdManager.showInterstitialAd();
        AdManager.showInterstitialAd();
        // The first show closes the loaded ad. The second show comes before idle() has let a new
        // ad load, so it must report an error.
        assertEquals(Arrays.asList("callOnAdClosed()", "callOnInterstitialAdError()"), told());
        idle();
        AdManager.showInterstitialAd();
        // Of three attempts, only the first and the one after idle() may log that an interstitial
        // was shown.
        assertEquals(2, logs("interstitial shown"));
    }

    @Test
    public void rewardedAdEarnsTheRewardAndTheNextOneLoads() {
        launch();
        told().clear();
        AdManager.showRewardedAd();
        AdManager.showRewardedAd();
        // The first show earns the reward and reports that no ad is loaded. The second show, made
        // before the reload, reports an error.
        assertEquals(Arrays.asList("callOnUserEarnedReward()", "callOnRewardedAdLoaded(false)", "callOnRewardedAdError()"), told());
        idle();
        // Index 3 is the call that follows the three above: the report that the reload succeeded.
        assertEquals("callOnRewardedAdLoaded(true)", told().get(3));
    }

    @Test
    public void setAppMutedMutesAdsAndRenewsTheInterstitial() {
        launch();
        AdManager.setAppMuted(true);
        assertTrue(logged("app muted = true"));
        AdManager.showInterstitialAd();
        // After muting, the next show is expected to report an error.
        assertTrue(told().contains("callOnInterstitialAdError()"));
    }
}
