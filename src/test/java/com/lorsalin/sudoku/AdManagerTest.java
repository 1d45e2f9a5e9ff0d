package com.lorsalin.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class AdManagerTest extends AppHost {
    private AdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (AdView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsInPortrait() {
        launch();
        assertEquals(View.INVISIBLE, banner().getVisibility());
        AdManager.showBannerAd();
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), AdManager.getAdHeightInPixels());
        assertTrue(told().contains("callAdViewVisibilityNotification()"));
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
    public void rewardedAdEarnsTheReward() {
        launch();
        AdManager.showRewardedAd();
        assertTrue(told().contains("callOnUserEarnedReward()"));
    }
}
