// Play billing stand-in: not the real client library.
// It holds the store in memory, empty at the start: only a test's own call adds an offer or a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** The subscriptions on offer. */
    public static final List<SkuDetails> offers = new ArrayList<>();
    /** The purchases made. */
    public static final List<Purchase> purchases = new ArrayList<>();

    private PurchasesUpdatedListener listener;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    /**
     * The context is ignored here.
     */
    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    /**
     * Reports OK at once on the calling thread, unlike the library, which first connects to the
     * Play Store service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(SkuType.SUBS.equals(skuType) ? new ArrayList<>(purchases) : Collections.emptyList());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails offer : offers) {
            if (SkuType.SUBS.equals(params.type) && params.skus.contains(offer.sku)) {
                found.add(offer);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /**
     * No purchase screen opens: before this returns OK, the listener gets the stored purchase with
     * the same sku, or USER_CANCELED with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase purchase : purchases) {
            if (purchase.sku.equals(params.skuDetails.sku)) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
    }
}
