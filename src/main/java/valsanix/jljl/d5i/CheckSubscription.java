/*
 * Checks for an existing subscription through Play Billing and reports the answer into a caller's
 * LiveData. initBilling must run first: it builds the shared static client, connects, and on a
 * successful connection lists owned subscriptions. If none belong to this package, false is posted
 * and the subscription's details are fetched into a static field. launch later uses that field to
 * open the purchase screen. Purchases made there come back through the client's listener, which
 * acknowledges them and only then posts true.
 */
package valsanix.jljl.d5i;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

public class CheckSubscription {

    /**
     * Null until initBilling runs, so failed and launch depend on that call coming first.
     */
    public static BillingClient billingClient;
    /**
     * Stays null until the details query in failed returns a non-empty OK result.
     */
    public static SkuDetails skuDetails;

    public static void initBilling(final Context context, final MutableLiveData<Boolean> mutableLiveData) {
        // The client must exist before connecting, since the setup callback and later helpers read
        // the static field.
        createBillingClient(context, mutableLiveData);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Any other setup code leaves the LiveData unset.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> list = purchasesResult.getPurchasesList();
                    notNull(list, context, mutableLiveData);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    // Reports true if any completed purchase belongs to this app, otherwise false and loads the subscription details
    private static void notNull(List<Purchase> list, final Context context, MutableLiveData<Boolean> mutableLiveData) {
        // A null list and an empty list both end in failed.
        if (list != null) {
            if (list.size() != 0) {
                for (Purchase p:list) {
                    if (p.getPackageName().equals(context.getPackageName())
                            && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        mutableLiveData.setValue(true);
                    } else {
                        // A non-matching purchase triggers failed only when it is the last
                        // element; with a single foreign purchase, index 0 equals size minus 1, so
                        // false is posted.
                        if(list.indexOf(p) == list.size()-1) {
                            failed(mutableLiveData);
                        }
                    }
                }
            } else {
                failed(mutableLiveData);
            }
        } else {
            failed(mutableLiveData);
        }
    }

    private static void failed(MutableLiveData<Boolean> mutableLiveData) {
        // False is posted before the asynchronous details query, so observers get an answer at
        // once while skuDetails fills in later.
        mutableLiveData.setValue(false);
        // Asks for the single subscription with product id "index_of_identity".
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS).setSkusList(Collections.singletonList("index_of_identity"))
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Only the first returned item is kept; on an error or an empty result,
                        // skuDetails keeps its previous value.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() != 0) {
                            skuDetails = skuDetailsList.get(0);
                        }
                    }
                });
    }

    private static void createBillingClient(final Context context,
                                            final MutableLiveData<Boolean> mutableLiveData) {
        // This listener receives the outcome of purchase flows started by launch.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
               // Non-OK results, such as a cancelled flow, are ignored and leave the LiveData as
               // it was.
               if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase p:list) {
                        // Purchases in any state other than PURCHASED, such as pending ones, are
                        // not acknowledged here.
                        if(p.getPackageName().equals(context.getPackageName())
                                && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            acknowledge(p);
                        }
                    }
               }
            }

            private void acknowledge(Purchase p) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // True is posted only once acknowledgement succeeds, not when
                                    // the purchase first arrives.
                                    mutableLiveData.setValue(true);
                                }
                            }
                        });
            }
        }).build();
    }

    public static void launch(Activity activity) {
        // Null if failed never ran, its query has not returned yet, or it found nothing; in those
        // cases the user sees a short "Error" toast instead.
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            billingClient.launchBillingFlow(activity, billingFlowParams);
        } else {
            Toast.makeText(activity,"Error",Toast.LENGTH_SHORT).show();
        }
    }
}
