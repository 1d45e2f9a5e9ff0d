/*
 * Stand-in for the Play Billing Library 3 (a billing service, not rebuilt here): a store where
 * nothing is bought. See PlayStore.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Answers as Play would while connected, and SERVICE_DISCONNECTED before or after. */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final String TAG = "BillingClient";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub, while the real builder keeps it so that the client can
     * reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private BillingResult state() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The connection always succeeds here, once the main looper runs. The real client can
        // report a setup failure.
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(state());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        Log.i(TAG, "connection ended");
    }

    /**
     * Every feature name counts as supported once connected in this stub. The real client answers
     * per feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return state();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = PlayStore.purchases.get(skuType);
        return new Purchase.PurchasesResult(state(), !ready ? null : owned == null ? new ArrayList<>() : new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        BillingResult result = state();
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : PlayStore.products)
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku()))
                found.add(details);
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result, ready ? found : null));
    }

    /** The flow opens, but the user never pays: it ends as cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "billing flow for " + params.getSkuDetails().getSku() + " cancelled");
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return state();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Nothing is marked acknowledged in this stub. A real acknowledgement changes the
        // purchase's state on Play.
        BillingResult result = state();
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /** A consumed purchase is owned no more. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = state();
        List<Purchase> owned = PlayStore.purchases.get(SkuType.INAPP);
        if (ready && owned != null)
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }
}
