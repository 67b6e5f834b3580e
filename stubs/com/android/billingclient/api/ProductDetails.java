// Stand-in for Play Billing, which no registry here serves; see BillingClient. Gson fills it from
// the catalog file, whose keys are these field names.
package com.android.billingclient.api;

import java.util.List;

/**
 * Fields missing from the catalog stay null or zero. Play Billing's class also has getters such as
 * getName, getTitle and getDescription, which this stub lacks.
 */
public class ProductDetails {
    private String productId;
    private String productType;
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimePurchaseOfferDetails; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOfferDetails; }

    public static class OneTimePurchaseOfferDetails {
        private String formattedPrice;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public String getFormattedPrice() { return formattedPrice; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }
    }

    public static class SubscriptionOfferDetails {
        private List<String> offerTags;
        private String offerToken;
        private PricingPhases pricingPhases;

        public List<String> getOfferTags() { return offerTags; }
        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static class PricingPhases {
        private List<PricingPhase> pricingPhaseList;

        public List<PricingPhase> getPricingPhaseList() { return pricingPhaseList; }
    }

    public static class PricingPhase {
        private int billingCycleCount;
        private String billingPeriod;
        private String formattedPrice;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private int recurrenceMode;

        public int getBillingCycleCount() { return billingCycleCount; }
        public String getBillingPeriod() { return billingPeriod; }
        public String getFormattedPrice() { return formattedPrice; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }
        public int getRecurrenceMode() { return recurrenceMode; }
    }
}
