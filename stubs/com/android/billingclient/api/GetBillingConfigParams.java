// Stand-in for Play Billing, which no registry here serves; see BillingClient.
package com.android.billingclient.api;

public class GetBillingConfigParams {
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        public GetBillingConfigParams build() { return new GetBillingConfigParams(); }
    }
}
