/*
 * Stand-in for the game's native side, which the Qt game implements in C++ and which is not in this
 * repository. A Robolectric shadow of CallProxy, listed in robolectric.properties: it receives
 * every call the Java side makes to the game, logs it with its arguments and keeps it in calls, so
 * that a test can see what the game was told.
 */
package com.lorsalin.sudoku;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(CallProxy.class)
public class ShadowCallProxy {
    /** Each call as "name(arguments)", oldest first. */
    public static final List<String> calls = new ArrayList<>();

    private static void told(String call) {
        Log.i("Game", call);
        calls.add(call);
    }

    @Resetter
    public static void reset() {
        calls.clear();
    }

    @Implementation
    protected static void callBackPressedNotification() {
        told("callBackPressedNotification()");
    }

    @Implementation
    protected static void callAdViewVisibilityNotification() {
        told("callAdViewVisibilityNotification()");
    }

    @Implementation
    protected static void callOnRewardedAdLoaded(boolean loaded) {
        told("callOnRewardedAdLoaded(" + loaded + ")");
    }

    @Implementation
    protected static void callOnRewardedAdError() {
        told("callOnRewardedAdError()");
    }

    @Implementation
    protected static void callOnAdClosed() {
        told("callOnAdClosed()");
    }

    @Implementation
    protected static void callOnInterstitialAdError() {
        told("callOnInterstitialAdError()");
    }

    @Implementation
    protected static void callOnUserEarnedReward() {
        told("callOnUserEarnedReward()");
    }

    @Implementation
    protected static void callBillingSupportNotification(boolean subscriptionSupported) {
        told("callBillingSupportNotification(" + subscriptionSupported + ")");
    }

    @Implementation
    protected static void callPurchaseDoneNotification(String purchaseId) {
        told("callPurchaseDoneNotification(" + purchaseId + ")");
    }

    @Implementation
    protected static void callProductsInfoNotification(String productsInfo, boolean isSubscription) {
        told("callProductsInfoNotification(" + productsInfo + ", " + isSubscription + ")");
    }

    @Implementation
    protected static void callShowSudokuOfTheDay() {
        told("callShowSudokuOfTheDay()");
    }

    @Implementation
    protected static void callSaveSudokuOfTheDay() {
        told("callSaveSudokuOfTheDay()");
    }

    @Implementation
    protected static void startActivityFilterTimer() {
        told("startActivityFilterTimer()");
    }

    @Implementation
    protected static void stopActivityFilterTimer() {
        told("stopActivityFilterTimer()");
    }
}
