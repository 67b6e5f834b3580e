// Stand-in for Play Billing, which no registry here serves; see BillingClient. A purchase that the
// stand-in store made: purchased, not acknowledged, with an empty signature.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {
    private static int orders;

    final String productType;
    private final List<String> products;
    private final String orderId;
    private final String packageName;
    private final String purchaseToken = UUID.randomUUID().toString();

    Purchase(ProductDetails product, String packageName) {
        productType = product.getProductType();
        products = Collections.singletonList(product.getProductId());
        orderId = "GPA.stand-in-" + (++orders);
        this.packageName = packageName;
    }

    public List<String> getProducts() { return products; }
    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public String getPurchaseToken() { return purchaseToken; }
    /** Always PURCHASED (1). */
    public int getPurchaseState() { return 1; }
    public boolean isAcknowledged() { return false; }
    public boolean isAutoRenewing() { return "subs".equals(productType); }
    public String getSignature() { return ""; }
}
