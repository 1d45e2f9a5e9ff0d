/*
 * Stand-in for the Play Billing Library 3 (a billing service, not rebuilt here): a store where
 * nothing is bought. See PlayStore.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store behind the billing stand-in sells and what the user owns. It holds no product
 * and no purchase of its own: only code among the tests puts them here.
 */
public final class PlayStore {
    public static final List<SkuDetails> products = new ArrayList<>();
    /** Owned purchases by BillingClient.SkuType. */
    public static final Map<String, List<Purchase>> purchases = new HashMap<>();
}
