/*
 * Declares static native methods that Java code calls to hand events and results to native code. A
 * call made before the native side is loaded and registered throws UnsatisfiedLinkError, which
 * BillingManager catches in some of its calls.
 */
package com.lorsalin.sudoku;

public class CallProxy
{
    native public static void callBackPressedNotification();

    native public static void callAdViewVisibilityNotification();
    native public static void callOnRewardedAdLoaded(boolean loaded);
    native public static void callOnRewardedAdError();
    native public static void callOnAdClosed();
    native public static void callOnInterstitialAdError();
    native public static void callOnUserEarnedReward();

    /**
     * BillingManager calls these three: the support flag after its feature check, "subscription"
     * or a product SKU after a purchase, and the ##/&&-joined product list, which is an empty
     * string on failure.
     */
    native public static void callBillingSupportNotification(boolean subscriptionSupported);
    native public static void callPurchaseDoneNotification(String purchaseId);
    native public static void callProductsInfoNotification(String productsInfo, boolean isSubscription);

    native public static void callShowSudokuOfTheDay();
    native public static void callSaveSudokuOfTheDay();
    native public static void startActivityFilterTimer();
    native public static void stopActivityFilterTimer();
}
