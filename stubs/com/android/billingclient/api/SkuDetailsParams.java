// Play billing stand-in: not the real client library.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    String type;
    List<String> skus;

    /**
     * Returns the params object itself, not a Builder.
     */
    public static SkuDetailsParams newBuilder() {
        return new SkuDetailsParams();
    }

    public SkuDetailsParams setType(String type) {
        this.type = type;
        return this;
    }

    public SkuDetailsParams setSkusList(List<String> skus) {
        this.skus = skus;
        return this;
    }

    public SkuDetailsParams build() {
        return this;
    }
}
