/*
 * Manages the app's banner, interstitial and rewarded ads through the Google Mobile Ads SDK,
 * keeping all state in static fields shared by every caller. init must run first: it initializes
 * the SDK, starts loading an interstitial, adds a hidden banner to the activity and starts a
 * rewarded load. The show and hide methods post their work to the UI thread of MyActivity's
 * instance. Each outcome (loaded, closed, reward earned, error, banner visibility changed) is
 * reported back through CallProxy, and any UnsatisfiedLinkError from those calls is swallowed.
 * Interstitial and rewarded ads that are used up are replaced with freshly loading ones, and the
 * interstitial is also rebuilt after configuration or mute changes.
 */
package com.lorsalin.sudoku;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdManager
{
    private static AdView m_adView;
    private static AdSize m_adViewSize;
    private static InterstitialAd m_interstitialAd;
    private static RewardedAd m_rewardedAd;
    private static RewardedAdLoadCallback m_rewardedAdLoadCallback;
    /**
     * Holds the rewarded ad that is currently being shown, so it stays referenced after
     * m_rewardedAd is replaced by a new, loading instance.
     */
    private static RewardedAd m_playingRewardedAd;

    private static String BANNER_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static String INTERSTITIAL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static String REWARDED_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Threshold in inches for the screen diagonal that getScreenSize computes. Above it the banner
     * may show in any orientation; at or below it the banner shows only in portrait.
     */
    private static final double TABLET_SCREEN_SIZE = 7.0;
    /**
     * The banner state requested through showBannerAd and hideBannerAd. Whether the banner is
     * actually visible also depends on screen size and orientation (see needShowAdView).
     */
    private static boolean m_adViewEnabled = false;

    public static void init()
    {
        MobileAds.initialize(MyActivity.getInstance());

        m_interstitialAd = createInterstitialAd();
        m_interstitialAd.loadAd(new AdRequest.Builder().build());

        // The banner sits at the bottom of the content and stays hidden until showBannerAd.
        m_adViewSize = AdSize.BANNER;
        m_adView = new AdView(MyActivity.getInstance());
        m_adView.setAdUnitId(BANNER_UNIT_ID);
        m_adView.setAdSize(m_adViewSize);
        m_adView.setVisibility(View.INVISIBLE);
        MyActivity.getInstance().addContentView(m_adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // The returned ad is stored only after createAndLoadRewardedAd has already started its
        // load.
        m_rewardedAd = createAndLoadRewardedAd();
    }

    public static void onPause()
    {
        // The null check covers calls made before init has created the banner.
        if (m_adView != null)
            m_adView.pause();
    }

    public static void onResume()
    {
        if (m_adView != null)
            m_adView.resume();
    }

    public static void onDestroy()
    {
        if (m_adView != null)
            m_adView.destroy();
    }

    /**
     * Rechecks banner visibility because an orientation change can flip the portrait test in
     * needShowAdView. A new interstitial is also created and loaded, which discards any ad already
     * loaded.
     */
    public static void onConfigurationChanged()
    {
        if (m_adView != null)
            m_adView.setVisibility(needShowAdView() ? View.VISIBLE : View.INVISIBLE);

        m_interstitialAd = createInterstitialAd();
        m_interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns the banner's height only where needShowAdView's screen tests would allow it,
     * ignoring m_adViewEnabled, so a hidden but allowed banner still reserves its space. A phone
     * in landscape gets 0. If getScreenSize fails and returns 0.0, the result depends on
     * orientation alone.
     */
    public static int getAdHeightInPixels()
    {
        if (getScreenSize() > TABLET_SCREEN_SIZE)
            return m_adViewSize.getHeightInPixels(MyActivity.getInstance());
        if (MyActivity.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return m_adViewSize.getHeightInPixels(MyActivity.getInstance());
        return 0;
    }

    @SuppressWarnings("all")
    public static double getScreenSize()
    {
        DisplayMetrics dm;
        try
        {
            dm = new DisplayMetrics();
            MyActivity.getInstance().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        catch (Exception e)
        {
            FirebaseProxy.logException(e);
            return 0.0;
        }

        double x;

        try
        {
            x = (double) dm.widthPixels / dm.xdpi;
        }
        catch (Exception e)
        {
            FirebaseProxy.logException(e);
            return 0.0;
        }

        double y;

        try
        {
            y = (double) dm.heightPixels / dm.ydpi;
        }
        catch (Exception e)
        {
            FirebaseProxy.logException(e);
            return 0.0;
        }

        try
        {
            return Math.hypot(x, y);
        }
        catch (Exception e)
        {
            FirebaseProxy.logException(e);
            return 0.0;
        }
    }

    /**
     * Builds a rewarded ad and starts loading it, returning null when there is no activity. One
     * load callback is created on the first call and reused by every ad made later. The caller is
     * told at once that no rewarded ad is ready; onRewardedAdLoaded later reports true.
     */
    public static RewardedAd createAndLoadRewardedAd()
    {
        if (MyActivity.getInstance() == null)
            return null;

        RewardedAd rewardedAd = new RewardedAd(MyActivity.getInstance(), REWARDED_UNIT_ID);

        if (m_rewardedAdLoadCallback == null)
        {
            m_rewardedAdLoadCallback = new RewardedAdLoadCallback()
            {
                @Override
                public void onRewardedAdLoaded()
                {
                    FirebaseProxy.logMessage("RewardedAdLoadCallback.onRewardedAdLoaded");

                    try
                    {
                        CallProxy.callOnRewardedAdLoaded(true);
                    }
                    catch (UnsatisfiedLinkError ignore)
                    {
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode)
                {
                    // Maps error codes 0 to 3 to readable names for the log. Any other code is
                    // logged as Unknown.
                    String message = "Unknown";
                    switch (errorCode)
                    {
                        case 0: message = "ERROR_CODE_INTERNAL_ERROR"; break;
                        case 1: message = "ERROR_CODE_INVALID_REQUEST"; break;
                        case 2: message = "ERROR_CODE_NETWORK_ERROR"; break;
                        case 3: message = "ERROR_CODE_NO_FILL"; break;
                    }
                    FirebaseProxy.logError("RewardedAdLoadCallback.onRewardedAdFailedToLoad errorCode = " + message);

                    // Retries by loading the ad currently held in m_rewardedAd with the same
                    // callback, and reports it as not ready.
                    m_rewardedAd.loadAd(new AdRequest.Builder().build(), m_rewardedAdLoadCallback);
                    try
                    {
                        CallProxy.callOnRewardedAdLoaded(false);
                    }
                    catch (UnsatisfiedLinkError ignore)
                    {
                    }
                }
            };
        }

        rewardedAd.loadAd(new AdRequest.Builder().build(), m_rewardedAdLoadCallback);
        try
        {
            CallProxy.callOnRewardedAdLoaded(false);
        }
        catch (UnsatisfiedLinkError ignore)
        {
        }
        return rewardedAd;
    }

    /**
     * Each InterstitialAd is used for a single show. After it closes, a new one is created and
     * loaded on the UI thread before CallProxy hears of the close. A failed load only reports an
     * error and does not reload.
     */
    private static InterstitialAd createInterstitialAd()
    {
        InterstitialAd interstitialAd = new InterstitialAd(MyActivity.getInstance());
        interstitialAd.setAdUnitId(INTERSTITIAL_UNIT_ID);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                MyActivity.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_interstitialAd = createInterstitialAd();
                        m_interstitialAd.loadAd(new AdRequest.Builder().build());

                        try
                        {
                            CallProxy.callOnAdClosed();
                        }
                        catch (UnsatisfiedLinkError ignore)
                        {
                        }
                    }
                });
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdClicked() {}

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                MyActivity.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            CallProxy.callOnInterstitialAdError();
                        }
                        catch (UnsatisfiedLinkError ignore)
                        {
                        }
                    }
                });
            }
        });
        return interstitialAd;
    }

    /**
     * Can be called from any thread. It returns silently without any CallProxy callback when no
     * activity exists.
     */
    public static void showRewardedAd()
    {
        FirebaseProxy.logMessage("AdManager.showRewardedAd");

        if (MyActivity.getInstance() == null)
            return;

        MyActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showRewardedAdPrivate();
            }
        });
    }

    private static void showRewardedAdPrivate()
    {
        FirebaseProxy.logMessage("AdManager.showRewardedAdPrivate");

        // If no rewarded ad is loaded, only an error is reported and no new load is started here,
        // so readiness depends on the load callback.
        if (m_rewardedAd.isLoaded())
        {
            RewardedAdCallback adCallback = new RewardedAdCallback()
            {
                @Override
                public void onRewardedAdOpened() {}

                @Override
                public void onRewardedAdClosed() {}

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem)
                {
                    FirebaseProxy.logMessage("AdManager.showRewardedAdPrivate onUserEarnedReward()");

                    try
                    {
                        CallProxy.callOnUserEarnedReward();
                    }
                    catch (UnsatisfiedLinkError ignore)
                    {
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode)
                {
                    String message = "Unknown";
                    switch (errorCode)
                    {
                        case 0: message = "ERROR_CODE_INTERNAL_ERROR"; break;
                        case 1: message = "ERROR_CODE_AD_REUSED"; break;
                        case 3: message = "ERROR_CODE_APP_NOT_FOREGROUND"; break;
                        // Cases are listed out of numeric order. Code 2 maps to NOT_READY and code
                        // 3 to APP_NOT_FOREGROUND.
                        case 2: message = "ERROR_CODE_NOT_READY"; break;
                    }
                    FirebaseProxy.logError("RewardedAdCallback.onRewardedAdFailedToShow errorCode = " + message);

                    try
                    {
                        CallProxy.callOnRewardedAdError();
                    }
                    catch (UnsatisfiedLinkError ignore)
                    {
                    }
                }
            };

            m_playingRewardedAd = m_rewardedAd;
            m_playingRewardedAd.show(MyActivity.getInstance(), adCallback);
            // Replacement starts right after show is called, so the next rewarded ad loads while
            // the current one plays.
            m_rewardedAd = createAndLoadRewardedAd();
        }
        else
        {
            FirebaseProxy.logError("AdManager.showRewardedAdPrivate RewardedAd wasn't loaded yet.");
            try
            {
                CallProxy.callOnRewardedAdError();
            }
            catch (UnsatisfiedLinkError ignore)
            {
            }
        }
    }

    public static void showInterstitialAd()
    {
        FirebaseProxy.logMessage("AdManager.showInterstitialAd");

        if (MyActivity.getInstance() == null)
            return;

        MyActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showInterstitialAdPrivate();
            }
        });
    }

    private static void showInterstitialAdPrivate()
    {
        FirebaseProxy.logMessage("AdManager.showInterstitialAdPrivate");

        // Subscribers skip the ad, but callOnAdClosed is still reported, so the caller continues
        // as if an ad had been shown and closed.
        if (BillingManager.hasActiveSubscription())
        {
            try
            {
                CallProxy.callOnAdClosed();
            }
            catch (UnsatisfiedLinkError ignore)
            {
            }
            return;
        }

        if (m_interstitialAd.isLoaded())
        {
            try
            {
                // A RuntimeException from show is logged and reported as an interstitial error
                // rather than thrown to the caller.
                m_interstitialAd.show();
            }
            catch (RuntimeException ex)
            {
                FirebaseProxy.logException(ex);
                try
                {
                    CallProxy.callOnInterstitialAdError();
                }
                catch (UnsatisfiedLinkError ignore)
                {
                }
            }
        }
        else
        {
            FirebaseProxy.logError("AdManager.showInterstitialAdPrivate InterstitialAd wasn't loaded yet.");
            try
            {
                CallProxy.callOnInterstitialAdError();
            }
            catch (UnsatisfiedLinkError ignore)
            {
            }
        }
    }

    public static void showBannerAd()
    {
        FirebaseProxy.logMessage("AdManager.showBannerAd");

        if (MyActivity.getInstance() == null)
            return;

        // The flag is set on the calling thread before the visibility update is posted to the UI
        // thread.
        m_adViewEnabled = true;

        MyActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                changeBannerAdVisibility();
            }
        });
    }

    public static void hideBannerAd()
    {
        FirebaseProxy.logMessage("AdManager.hideBannerAd");

        if (MyActivity.getInstance() == null)
            return;

        m_adViewEnabled = false;

        MyActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                changeBannerAdVisibility();
            }
        });
    }

    /**
     * Because && binds tighter than ||, this equals m_adViewEnabled && (diagonal > 7.0 ||
     * portrait).
     */
    public static boolean needShowAdView()
    {
        return getScreenSize() > TABLET_SCREEN_SIZE && m_adViewEnabled ||
               MyActivity.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && m_adViewEnabled;
    }

    private static void changeBannerAdVisibility()
    {
        FirebaseProxy.logMessage("AdManager.changeBannerAdVisibility() m_adViewEnabled = " + m_adViewEnabled);

        if (m_adView != null)
        {
            // A new banner request is made only when the banner is enabled and no request is
            // already in flight. A NoSuchFieldError from loadAd is swallowed.
            if (m_adViewEnabled && !m_adView.isLoading()) {
                try {
                    m_adView.loadAd(new AdRequest.Builder().build());
                } catch (NoSuchFieldError ignore) {
                }
            }
            // Setting GONE first means the view always goes through a visibility change, even when
            // its final state matches its previous state.
            m_adView.setVisibility(View.GONE);
            m_adView.setVisibility(needShowAdView() ? View.VISIBLE : View.INVISIBLE);
            try
            {
                // Notifies the caller after each update, even when the visibility did not change,
                // so it can recheck layout, for example with getAdHeightInPixels.
                CallProxy.callAdViewVisibilityNotification();
            }
            catch (UnsatisfiedLinkError ignore)
            {
            }
        }
    }

    public static void setAppMuted(final boolean muted)
    {
        FirebaseProxy.logMessage("AdManager.setAppMuted(" + muted + ")");

        if (MyActivity.getInstance() == null)
            return;

        MyActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applies the mute setting, then recreates and reloads the interstitial so the
                // next shown ad is a fresh one requested under that setting.
                MobileAds.setAppMuted(muted);

                m_interstitialAd = createInterstitialAd();
                m_interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

}
