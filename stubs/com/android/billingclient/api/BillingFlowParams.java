// Stand-in for Play Billing, which no registry here serves; see BillingClient. The stand-in store
// sells the product itself, so the account id and the offer token are not kept.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { productDetailsParamsList = list; return this; }
        public Builder setObfuscatedAccountId(String obfuscatedAccountId) { return this; }
        public BillingFlowParams build() { return new BillingFlowParams(productDetailsParamsList); }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) { this.productDetails = productDetails; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private ProductDetails productDetails;

            /**
             * A null product is accepted here. Play Billing's build() rejects a
             * ProductDetailsParams built without product details.
             */
            public Builder setProductDetails(ProductDetails productDetails) { this.productDetails = productDetails; return this; }
            public Builder setOfferToken(String offerToken) { return this; }
            public ProductDetailsParams build() { return new ProductDetailsParams(productDetails); }
        }
    }
}
