/*
 * Stand-in for the Play Billing Library 3 (a billing service, not rebuilt here): a store where
 * nothing is bought. See PlayStore.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
