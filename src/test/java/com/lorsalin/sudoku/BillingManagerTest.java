/*
 * Exercises BillingManager against the billing stub. Before launching, each test fills
 * PlayStore.products with SkuDetails and PlayStore.purchases with owned purchases keyed by SKU
 * type. It then calls BillingManager's statics and runs idle() so that the callbacks the stub
 * posts are delivered. Results are read from the CallProxy calls in told() and from the device
 * log. AppHost clears both PlayStore collections before every test.
 */
package com.lorsalin.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class BillingManagerTest extends AppHost {
    /**
     * Prices are given in micros of the currency: 4990000 micros is 4.99, as the expected
     * notification text shows.
     */
    private static SkuDetails product(String sku, String type, long micros, String period, String trial) throws JSONException {
        return new SkuDetails("{productId:'" + sku + "', type:'" + type + "', title:'Title " + sku + "', description:'About " + sku
                + "', price_amount_micros:" + micros + ", price_currency_code:'EUR', subscriptionPeriod:'" + period + "', freeTrialPeriod:'" + trial + "'}");
    }

    private static Purchase purchase(String sku, String token, int state, boolean acknowledged) throws JSONException {
        return new Purchase("{productId:'" + sku + "', purchaseToken:'" + token + "', purchaseState:" + state + ", acknowledged:" + acknowledged + "}");
    }

    /**
     * True if any purchase-done notification was recorded, whatever its argument.
     */
    private static boolean toldOfPurchase() {
        return told().stream().anyMatch(call -> call.startsWith("callPurchaseDoneNotification"));
    }

    @Test
    public void productsInfoListsEachProduct() throws JSONException {
        PlayStore.products.add(product("premium", BillingClient.SkuType.SUBS, 4990000, "P1M", "P1W"));
        PlayStore.products.add(product("hints", BillingClient.SkuType.INAPP, 990000, "", ""));
        launch();
        // Names are joined by &&. "other" is not in the store, so only premium can come back. True
        // queries the subscription type and false the in-app type, matching how each product was
        // stored. The stub's type filter would otherwise find nothing.
        BillingManager.requestProductsInfo("premium&&other", true);
        BillingManager.requestProductsInfo("hints", false);
        idle();
        // Fields are joined by ## and each product ends with &&. The 7 follows the P1W trial. The
        // in-app product's empty period gives an empty field, and its empty trial gives 0.
        assertTrue(told().contains("callProductsInfoNotification(premium##Title premium##About premium##4.99##EUR##P1M##7##&&, true)"));
        assertTrue(told().contains("callProductsInfoNotification(hints##Title hints##About hints##0.99##EUR####0##&&, false)"));
    }

    @Test
    public void productsInfoIsEmptyWhenTheQueryFails() {
        launch();
        // The test relies on the new BillingManager's client not being connected when the query is
        // made. The stub then answers SERVICE_DISCONNECTED with a null list, and an empty product
        // string is expected.
        new BillingManager();
        BillingManager.requestProductsInfo("premium", true);
        idle();
        assertTrue(told().contains("callProductsInfoNotification(, true)"));
    }

    @Test
    public void purchaseFlowStartsOnlyForAKnownProductAndEndsUnpaid() throws JSONException {
        PlayStore.products.add(product("hints", BillingClient.SkuType.INAPP, 990000, "", ""));
        launch();
        BillingManager.makePurchase("hints", false);
        // Before any products-info request, nothing is known, so the purchase is refused and
        // logged.
        assertTrue(logged("product Sku list is empty!"));
        BillingManager.requestProductsInfo("hints", false);
        idle();
        // "other" was never fetched, so no billing flow may start.
        BillingManager.makePurchase("other", false);
        assertTrue(logged("productId not found"));
        assertFalse(logged("billing flow"));
        // The stub's flow posts USER_CANCELED, delivered on idle(), so no purchase-done call may
        // be recorded.
        BillingManager.makePurchase("hints", false);
        idle();
        assertTrue(logged("billing flow for hints cancelled"));
        assertTrue(logged("user cancelled the purchase flow"));
        assertFalse(toldOfPurchase());
    }

    @Test
    public void purchasesAreAcknowledgedConsumedAndTold() throws JSONException {
        PlayStore.products.add(product("premium", BillingClient.SkuType.SUBS, 4990000, "P1M", ""));
        Purchase hints = purchase("hints", "t1", Purchase.PurchaseState.PURCHASED, false);
        // The list must be mutable, because consuming removes the purchase from it. A
        // Collections.singletonList would throw on removal.
        PlayStore.purchases.put(BillingClient.SkuType.INAPP, new ArrayList<>(Collections.singletonList(hints)));
        launch();
        BillingManager.requestProductsInfo("premium", true);
        idle();
        told().clear();
        // Reads the private static instance so that onPurchasesUpdated can be called the way the
        // library calls it after a purchase.
        BillingManager billing = ReflectionHelpers.getStaticField(BillingManager.class, "m_instance");
        // There are three purchases: hints is purchased but unacknowledged, premium is already
        // acknowledged, and gems is pending. The checks below expect one acknowledgement, one
        // consume, no call for gems, and premium told as "subscription".
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(hints,
                purchase("premium", "t2", Purchase.PurchaseState.PURCHASED, true), purchase("gems", "t3", Purchase.PurchaseState.PENDING, false)));
        idle();
        assertEquals(Arrays.asList("callPurchaseDoneNotification(hints)", "callPurchaseDoneNotification(subscription)"), told());
        assertEquals(1, logs("Purchase acknowledgement started"));
        assertTrue(logged("onAcknowledgePurchaseResponse responseCode = 0"));
        assertEquals(1, logs("consuming purchase"));
        assertTrue(logged("onConsumeResponse billingResult.getResponseCode() = 0"));
        // Consuming hints took token t1 out of the stub's in-app list.
        assertTrue(PlayStore.purchases.get(BillingClient.SkuType.INAPP).isEmpty());
        assertTrue(logged("event purchase_done purchase_id=premium"));
    }

    @Test
    public void ownedSubscriptionSkipsInterstitials() throws JSONException {
        PlayStore.purchases.put(BillingClient.SkuType.SUBS, Collections.singletonList(purchase("premium", "t", Purchase.PurchaseState.PURCHASED, true)));
        launch();
        // The owned subscription is found by the purchase query during launch, with no
        // onPurchasesUpdated call.
        assertTrue(told().contains("callPurchaseDoneNotification(subscription)"));
        assertTrue(BillingManager.hasActiveSubscription());
        told().clear();
        AdManager.showInterstitialAd();
        // With a subscription, the interstitial is only reported closed and never shown.
        assertEquals(Collections.singletonList("callOnAdClosed()"), told());
        assertFalse(logged("interstitial shown"));
    }
}
