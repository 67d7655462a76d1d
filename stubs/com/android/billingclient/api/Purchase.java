// Play billing stand-in: not the real client library.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String sku;
    private final String packageName;
    private final int purchaseState;
    private final String purchaseToken;

    /**
     * Built from separate fields here; the library builds a Purchase from its JSON and a
     * signature.
     */
    public Purchase(String sku, String packageName, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
