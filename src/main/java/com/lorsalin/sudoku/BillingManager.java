/*
 * Wraps the Play Billing client: it connects on construction, checks subscription support and
 * owned subscriptions, fetches product details when asked, launches purchase flows, and handles
 * the results by acknowledging, telling native code through CallProxy, and consuming one-time
 * items. State sits in static fields, and the static entry points reach the client through
 * m_instance, so a BillingManager must be constructed first. requestProductsInfo fills the cached
 * SkuDetails lists, and makePurchase needs them before it can launch a flow; onPurchasesUpdated
 * uses the subscription list to tell subscriptions from one-time products. Most client calls are
 * posted to MyActivity's UI thread.
 */
package com.lorsalin.sudoku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.Period;

public class BillingManager implements PurchasesUpdatedListener
{
    private static final String TAG = "BillingManager: ";

    /**
     * Set by the constructor to the last instance built; the static methods reach the billing
     * client and the SKU caches only through it.
     */
    private static BillingManager m_instance = null;

    /**
     * Written only by checkActiveSubscription, and stays false until that query has run after a
     * successful setup.
     */
    private static boolean m_bHasActiveSubscription = false;
    /**
     * Stays false until setup succeeds and the feature check reports OK; isBillingSupported
     * returns it.
     */
    private static boolean m_bIsSubscriptionsSupported = false;

    private BillingClient m_billingClient;

    /**
     * Null until requestProductsInfo succeeds for subscriptions; makePurchase refuses subscription
     * purchases while null, and onPurchasesUpdated uses it to classify purchases.
     */
    private List<SkuDetails> m_subscriptionSkuDetailsList = null;
    /**
     * Null until requestProductsInfo succeeds for one-time products; makePurchase refuses
     * non-subscription purchases while null.
     */
    private List<SkuDetails> m_managedSkuDetailsList = null;

    /**
     * Uses MyActivity.getInstance() as the client's context, so the activity must exist; it
     * registers this object as the purchase listener and enables pending purchases before opening
     * the connection.
     */
    BillingManager()
    {
        FirebaseProxy.logMessage(TAG + "Creating Billing client.");

        m_instance = this;

        m_billingClient = BillingClient.newBuilder(MyActivity.getInstance()).
                enablePendingPurchases().
                setListener(this).
                build();

        FirebaseProxy.logMessage(TAG + "Starting setup.");

        startServiceConnection();
    }

    public static boolean isBillingSupported()
    {
        return m_bIsSubscriptionsSupported;
    }

    /**
     * Start a connection with Google Play and check if billing is supported
     */
    private void startServiceConnection()
    {
        // Both checks run only on an OK setup result; any other code is only logged, and both
        // flags then stay false.
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult)
            {
                int responseCode = billingResult.getResponseCode();
                FirebaseProxy.logMessage(TAG + "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK)
                {
                    checkSubscriptionsSupport();
                    checkActiveSubscription();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Check if subscription billing is supported
     */
    private void checkSubscriptionsSupport()
    {
        FirebaseProxy.logMessage(TAG + "checkSubscriptionsSupport()");

        // The feature check and the native notification run on the UI thread; the static flag is
        // set before the native call, so it is correct even if that call fails.
        Runnable myRunnable = new Runnable() {
            public void run() {
                int responseCode = m_billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();

                FirebaseProxy.logMessage(TAG + "checkSubscriptionsSupport() isFeatureSupported(FeatureType.SUBSCRIPTIONS) responseCode = " + responseCode);

                if (responseCode != BillingClient.BillingResponseCode.OK)
                {
                    FirebaseProxy.logMessage(TAG + "checkSubscriptionsSupport() got an error response: " + responseCode);
                }

                m_bIsSubscriptionsSupported = (responseCode == BillingClient.BillingResponseCode.OK);

                try {
                    CallProxy.callBillingSupportNotification(m_bIsSubscriptionsSupported);
                } catch (UnsatisfiedLinkError ule)
                {
                    // native library not loaded yet
                }
            }
        };

        MyActivity.getInstance().runOnUiThread(myRunnable);
    }

    public static boolean hasActiveSubscription()
    {
        FirebaseProxy.logMessage(TAG + "hasActiveSubscription() result = " + m_bHasActiveSubscription);

        return m_bHasActiveSubscription;
    }

    /**
     * Checking for existing(active) subscriptions
     */
    private void checkActiveSubscription()
    {
        FirebaseProxy.logMessage(TAG + "checkActiveSubscription()");

        Runnable myRunnable = new Runnable() {
            public void run() {
                // queryPurchases answers synchronously with the purchases the Play Store already
                // knows for SUBS, without a separate network round trip.
                Purchase.PurchasesResult queryResult = m_instance.m_billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                FirebaseProxy.logMessage(TAG + "checkActiveSubscription queryPurchases responseCode = " + queryResult.getResponseCode());

                if (queryResult.getPurchasesList() != null)
                {
                    FirebaseProxy.logMessage(TAG + "checkActiveSubscription queryPurchases purchases = " + queryResult.getPurchasesList().size());

                    boolean hasPurchasedSubscription = false;

                    // A single purchase in the PURCHASED state is enough; pending purchases do not
                    // count.
                    for (Purchase purchase : queryResult.getPurchasesList())
                    {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        {
                            hasPurchasedSubscription = true;

                            break;
                        }
                    }

                    // Needs an OK response code as well; when the list is null this line is
                    // skipped, and the flag keeps its earlier value.
                    m_bHasActiveSubscription = (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) &&
                            hasPurchasedSubscription;
                } else {
                    FirebaseProxy.logMessage(TAG + "checkActiveSubscription queryPurchases queryResult.getPurchasesList() = null");
                }

                FirebaseProxy.logMessage(TAG + "checkActiveSubscription m_bHasActiveSubscription = " + m_bHasActiveSubscription);

                // Native code gets the fixed id "subscription", the same id onPurchasesUpdated
                // sends for subscription purchases.
                if (m_bHasActiveSubscription)
                {
                    try {
                        CallProxy.callPurchaseDoneNotification("subscription");
                    } catch (UnsatisfiedLinkError ule)
                    {
                        // native library not loaded yet
                    }
                }
            }
        };

        MyActivity.getInstance().runOnUiThread(myRunnable);
    }

    /**
     * Takes SKUs joined by "&&" (for example "a&&b" becomes ["a","b"]), queries their details,
     * caches them by type and sends native code one string holding all products, or an empty
     * string if the query fails.
     */
    public static void requestProductsInfo(final String productSkusString, boolean isSubscription)
    {
        FirebaseProxy.logMessage(TAG + "requestProductsInfo() isSubscription = " + isSubscription);

        Runnable myRunnable = new Runnable() {
            public void run() {

                String productSkus[] = productSkusString.split("&&");

                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                // The same flag picks the SKU type here and the cache filled below, so the lists
                // for subscriptions and one-time products never mix.
                skuDetailsParamsBuilder.setSkusList(Arrays.asList(productSkus)).setType(isSubscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
                m_instance.m_billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                int billingResultCode = billingResult.getResponseCode();
                                FirebaseProxy.logMessage(TAG + "requestProductsInfo() onSkuDetailsResponse billingResultCode = " + billingResultCode);

                                if (billingResultCode != BillingClient.BillingResponseCode.OK) {
                                    // Handle failure to query product details
                                    CallProxy.callProductsInfoNotification("", isSubscription);
                                    return;
                                }

                                if (isSubscription)
                                {
                                    // Replaces the cache outright, so makePurchase can only find
                                    // SKUs from the latest successful query of this type.
                                    m_instance.m_subscriptionSkuDetailsList = skuDetailsList;
                                } else {

                                    m_instance.m_managedSkuDetailsList = skuDetailsList;
                                }

                                StringBuilder resultString = new StringBuilder();

                                for (SkuDetails details : skuDetailsList)
                                {
                                    FirebaseProxy.logMessage(TAG + "requestProductsInfo() onSkuDetailsResponse SkuDetails = " + details);

                                    String sku = details.getSku();
                                    String title = details.getTitle();
                                    String description = details.getDescription();

                                    // Converts micros to units with two decimals in English locale
                                    // so the separator is always '.': 1990000 micros becomes
                                    // "1.99".
                                    String price = String.format(Locale.ENGLISH, "%.2f", details.getPriceAmountMicros() / 1e6);
                                    String priceCurrencyCode = details.getPriceCurrencyCode();
                                    String subscriptionPeriod = details.getSubscriptionPeriod();

                                    // For One Time Products - an empty String
                                    // E.g. P1W, P1M, P3M, P6M, P1Y
                                    String freeTrialPeriodStr = details.getFreeTrialPeriod();

                                    // One-time products report an empty trial, which Period.parse
                                    // would reject; "P0D" parses to zero days.
                                    if (freeTrialPeriodStr.isEmpty())
                                    {
                                        freeTrialPeriodStr = "P0D";
                                    }

                                    // getDays returns only the days field: "P1W" parses to 7 days,
                                    // but "P1M" gives 0 days because its value sits in the months
                                    // field.
                                    Period freeTrialPeriodDuration = Period.parse(freeTrialPeriodStr);

                                    // Each product becomes
                                    // sku##title##description##price##currency##period##trialDays##&&,
                                    // for example "s1##Pro##Desc##1.99##USD##P1M##7##&&"; native
                                    // code must split on the same separators.
                                    resultString
                                            .append(sku)
                                            .append("##")
                                            .append(title)
                                            .append("##")
                                            .append(description)
                                            .append("##")
                                            .append(price)
                                            .append("##")
                                            .append(priceCurrencyCode)
                                            .append("##")
                                            .append(subscriptionPeriod)
                                            .append("##")
                                            .append(freeTrialPeriodDuration.getDays())
                                            .append("##")
                                            .append("&&");
                                }

                                FirebaseProxy.logMessage(TAG + "requestProductsInfo() onSkuDetailsResponse resultString = " + resultString);

                                CallProxy.callProductsInfoNotification(resultString.toString(), isSubscription);
                            }
                        });
            }
        };

        MyActivity.getInstance().runOnUiThread(myRunnable);
    }

    /**
     * Start new product purchase
     */
    public static void makePurchase(final String productId, final boolean isSubscription)
    {
        // Returns without launching anything when the list for this product type has not been
        // fetched; otherwise it looks for the exact SKU on the UI thread and launches the flow,
        // and the result arrives later in onPurchasesUpdated.
        FirebaseProxy.logMessage(TAG + "makePurchase(" + productId + ") isSubscription = " + isSubscription);

        if ((isSubscription && m_instance.m_subscriptionSkuDetailsList == null) || (!isSubscription && m_instance.m_managedSkuDetailsList == null))
        {
            FirebaseProxy.logMessage(TAG + "product Sku list is empty!");

            return;
        }

        Runnable myRunnable = new Runnable() {
            public void run() {

                List<SkuDetails> skuDetailsList = m_instance.m_managedSkuDetailsList;

                if (isSubscription)
                {
                    skuDetailsList = m_instance.m_subscriptionSkuDetailsList;
                }

                for (SkuDetails skuDetails : skuDetailsList)
                {
                    // compareTo returning 0 means an exact, case-sensitive SKU match.
                    if (skuDetails.getSku().compareTo(productId) == 0)
                    {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                        // Launch the billing flow
                        m_instance.m_billingClient.launchBillingFlow(MyActivity.getInstance(), billingFlowParams);

                        return;
                    }
                }

                // Logged when no cached SKU matches, for subscriptions and one-time products
                // alike.
                FirebaseProxy.logMessage(TAG + "makeSubscriptionPurchase productId not found");
            }
        };

        MyActivity.getInstance().runOnUiThread(myRunnable);
    }

    /**
     * Called by the Billing Library when new purchases are detected
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases)
    {
        // Only an OK result processes purchases; a cancel and any other code are just logged.
        int responseCode = billingResult.getResponseCode();

        FirebaseProxy.logMessage(TAG + "onPurchasesUpdated responseCode = " + responseCode + " billingResult = " + billingResult.getDebugMessage());

        if (responseCode == BillingClient.BillingResponseCode.OK)
        {
            for (Purchase purchase : purchases) {

                FirebaseProxy.logMessage(TAG + "onPurchasesUpdated purchase = " + purchase.getSku());

                // Pending and other non-PURCHASED states are skipped, so nothing is granted or
                // consumed for them.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                {
                    FirebaseProxy.logMessage(TAG + "onPurchasesUpdated purchase state = " + purchase.getPurchaseState() + " - skipping");

                    continue;
                }

                // A purchase counts as a subscription only if its SKU is in the cached
                // subscription list; if that list was never fetched, every purchase is treated as
                // a one-time product and consumed below.
                boolean isSubscription = false;

                List<SkuDetails> skuDetailsList = m_instance.m_subscriptionSkuDetailsList;

                if (skuDetailsList != null)
                {
                    for (SkuDetails skuDetails : skuDetailsList)
                    {
                        if (skuDetails.getSku().compareTo(purchase.getSku()) == 0)
                        {
                            isSubscription = true;

                            break;
                        }
                    }
                }

                // Only unacknowledged purchases are acknowledged; the call is posted to the UI
                // thread and its result is only logged.
                if (!purchase.isAcknowledged()) {
                    // Acknowledge purchase and grant the item to the user
                    FirebaseProxy.logMessage(TAG + "Purchase acknowledgement started");
                    final String purchaseToken = purchase.getPurchaseToken();

                    Runnable myRunnable = new Runnable() {
                        public void run() {

                            m_billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .build(), new AcknowledgePurchaseResponseListener() {

                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                                {
                                    int responseCode = billingResult.getResponseCode();

                                    FirebaseProxy.logMessage(TAG + "AcknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse responseCode = " + responseCode);
                                }
                            });
                        }
                    };

                    MyActivity.getInstance().runOnUiThread(myRunnable);
                }

                FirebaseProxy.analyticsCustomEvent("purchase_done", "purchase_id", purchase.getSku());

                // Native code gets "subscription" for any subscription and the SKU itself for
                // other products.
                CallProxy.callPurchaseDoneNotification(isSubscription ? "subscription" : purchase.getSku());

                // Consuming one-time products lets the same SKU be bought again; subscriptions are
                // never consumed.
                if (!isSubscription)
                {
                    FirebaseProxy.logMessage(TAG + "consuming purchase");

                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    m_instance.m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, String purchaseToken) {

                            FirebaseProxy.logMessage(TAG + "consumeOwnedPurchases() onConsumeResponse billingResult.getResponseCode() = " + billingResult.getResponseCode());
                        }
                    });
                }
            }
        }

        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            FirebaseProxy.logMessage(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");

        } else
        {
            FirebaseProxy.logMessage(TAG + "onPurchasesUpdated() got unknown responseCode: " + responseCode);
        }
    }

    /**
     * The client is ended and cleared only when it reports ready; m_instance still points to this
     * object afterwards.
     */
    void destroy()
    {
        FirebaseProxy.logMessage(TAG + "Destroying the manager.");

        if (m_billingClient != null && m_billingClient.isReady())
        {
            m_billingClient.endConnection();
            m_billingClient = null;
        }
    }
}
