// Play billing stand-in: not the real client library.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    private final String price;

    /**
     * The library's constructor takes JSON instead.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
