/*
 * Wraps a single BillingClient built in init, which must run before queryPrice or launchPurchase
 * can succeed. Once the connection is set up, owned subscriptions are queried and premium is
 * stored in PrefsManager. queryPrice caches the ProductDetails that launchPurchase needs, so a
 * price query must finish first. Purchase outcomes arrive in onPurchasesUpdated, which
 * acknowledges new purchases, stores premium and reports to the one registered listener. Nothing
 * in this class sets premium back to false.
 */
package com.evnotor.cameraendoscop.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.evnotor.cameraendoscop.utils.PrefsManager;

import java.util.Collections;
import java.util.List;

/**
 * One Play Billing client for the app: prices and sells the premium subscription, and restores
 * premium from the purchases the user owns.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * The same id is used to query the price and to recognise owned and new purchases.
     */
    public static final String PRODUCT_ID = "premium_subscription";

    public interface OnPriceResult {
        void onPrice(String formattedPrice);
        void onError();
    }

    public interface OnPurchaseResult {
        void onSuccess();
        void onError(String error);
    }

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls share one instance.
     */
    private static BillingManager instance;

    private BillingClient client;
    private PrefsManager prefs;
    /**
     * Null until queryPrice succeeds; launchPurchase reports an error while it is null.
     */
    private ProductDetails productDetails;
    /**
     * Only one listener at a time; each setListener call replaces the previous one.
     */
    private OnPurchaseResult listener;

    public static synchronized BillingManager getInstance() {
        if (instance == null) instance = new BillingManager();
        return instance;
    }

    /**
     * Each call builds a new PrefsManager and client and starts a new connection.
     */
    public void init(Context ctx) {
        prefs = new PrefsManager(ctx);
        client = BillingClient.newBuilder(ctx).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(@NonNull BillingResult result) {
                // Restoring runs only when setup answers OK.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) restorePurchases();
            }
            @Override public void onBillingServiceDisconnected() { }
        });
    }

    private void restorePurchases() {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), (result, purchases) -> {
            for (Purchase p : purchases) {
                // Only completed purchases of this product count, so pending ones leave premium
                // unset.
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && p.getProducts().contains(PRODUCT_ID)) prefs.setPremium(true);
            }
        });
    }

    public void queryPrice(Activity activity, OnPriceResult callback) {
        // Reports an error at once when init has not run or the connection is not yet set up.
        if (client == null || !client.isReady()) { callback.onError(); return; }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.SUBS).build()))
                .build();
        client.queryProductDetailsAsync(params, (result, list) -> {
            // Fails when the query fails, finds no product, or the product has no subscription
            // offers.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()
                    || list.get(0).getSubscriptionOfferDetails() == null) {
                callback.onError();
                return;
            }
            productDetails = list.get(0);
            // Shows the formatted price of the first pricing phase of the first offer, the same
            // offer whose token launchPurchase uses.
            callback.onPrice(productDetails.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        });
    }

    public void setListener(OnPurchaseResult l) { this.listener = l; }

    public void launchPurchase(Activity activity) {
        if (client == null || !client.isReady() || productDetails == null) {
            if (listener != null) listener.onError("Billing unavailable");
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()))
                .build();
        BillingResult result = client.launchBillingFlow(activity, params);
        // This result covers only starting the flow; the purchase outcome arrives later in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && listener != null) {
            listener.onError(result.getDebugMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            // A user cancel gets a fixed message, and any other failure gets the billing debug
            // message.
            if (listener != null) listener.onError(result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                    ? "Purchase cancelled" : result.getDebugMessage());
            return;
        }
        for (Purchase p : purchases) {
            // Pending purchases are skipped, so premium waits until a later update reports them
            // purchased.
            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (!p.isAcknowledged()) {
                // The acknowledge callback is empty, so premium is stored without waiting for the
                // acknowledgement.
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken()).build(), r -> { });
            }
            prefs.setPremium(true);
            // onSuccess fires once for each purchased item in the update.
            if (listener != null) listener.onSuccess();
        }
    }
}
