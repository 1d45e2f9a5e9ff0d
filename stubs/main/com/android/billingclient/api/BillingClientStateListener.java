/*
 * Stand-in for the Play Billing Library 3 (a billing service, not rebuilt here): a store where
 * nothing is bought. See PlayStore.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
