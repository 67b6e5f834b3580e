// Stand-in for Play Billing, which no registry here serves; see BillingClient. The stand-in store
// never leaves a purchase pending, so the switch changes nothing.
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        public Builder enableOneTimeProducts() { return this; }
        public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
    }
}
