package com.mitario.baseapp.main.ads;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

/**
 * One store product shown on the buy page, with its purchase when the user owns it (null
 * otherwise).
 */
public class SkuItem {
    private final ProductDetails skuDetails;
    private final Purchase purchase;

    public SkuItem(ProductDetails skuDetails, Purchase purchase) {
        this.skuDetails = skuDetails;
        this.purchase = purchase;
    }

    public ProductDetails getSkuDetails() {
        return skuDetails;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
