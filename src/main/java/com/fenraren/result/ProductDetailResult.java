/*
 * Converts queried ProductDetails into nested plain items for the QueryProductDetails JSON. A
 * one-time product gets a single price entry, and a subscription gets each offer with its token,
 * tags and pricing phases. Both shapes use PricingPhaseItem, so one-time entries leave billing
 * period, cycle count and recurrence mode at their defaults.
 */
package com.fenraren.result;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailResult extends GameBillingResult {
    public class PricingPhaseItem{
        public int billingCycleCount;
        public String billingPeriod;
        public String formattedPrice;
        public long priceAmountMicros;
        public String priceCurrencyCode;
        public int recurrenceMode;
    }
        public class SubscriptionOfferDetailsItem{
            public List<String> offerTags;
            public String offerToken;
            public List<PricingPhaseItem> pricingPhaseList;
        }
            public class ProductDetailItem{
                public String productId;
                public PricingPhaseItem oneTimeDetails;
                public List<SubscriptionOfferDetailsItem> subscriptionOfferDetailsItemList;
            }
                /**
                 * Stays null when no list is given, as in error replies, whereas
                 * GamePurchasesResult always has a list.
                 */
                public List<ProductDetailItem> items;

                public ProductDetailResult(List<ProductDetails> list, int Code, String ErrorMessage){
                    super(Code,ErrorMessage);
                    if(list!=null){
                        items = new ArrayList<>();
                        for(ProductDetails pd : list){
                            ProductDetailItem item = new ProductDetailItem();
                            item.productId = pd.getProductId();
                            // Compares against the product type strings "inapp" and "subs"; any
                            // other type produces an item with only productId set.
                            if(pd.getProductType().equals("inapp")){
                                ProductDetails.OneTimePurchaseOfferDetails d = pd.getOneTimePurchaseOfferDetails();
                                PricingPhaseItem oneTimeItem = new PricingPhaseItem();
                                oneTimeItem.formattedPrice = d.getFormattedPrice();
                                // Prices are in micros, millionths of the currency unit, so a
                                // price of 1.99 is stored as 1990000.
                                oneTimeItem.priceAmountMicros = d.getPriceAmountMicros();
                                oneTimeItem.priceCurrencyCode = d.getPriceCurrencyCode();
                                item.oneTimeDetails = oneTimeItem;
                            }else if(pd.getProductType().equals("subs")){
                                List<ProductDetails.SubscriptionOfferDetails> pdList = pd.getSubscriptionOfferDetails();
                                List<SubscriptionOfferDetailsItem> sodList = new ArrayList<>();
                                // Offers keep the library's order, which is the order that
                                // planIndex in PurchaseSubscription indexes.
                                for(ProductDetails.SubscriptionOfferDetails sod : pdList){
                                    SubscriptionOfferDetailsItem sodItem = new SubscriptionOfferDetailsItem();
                                    sodItem.offerTags = sod.getOfferTags();
                                    sodItem.offerToken = sod.getOfferToken();
                                    List<PricingPhaseItem> phaseItemList = new ArrayList<>();
                                    // Each phase is one stage of an offer, such as a free trial
                                    // followed by the recurring price; billingPeriod is an ISO
                                    // 8601 duration like P1M.
                                    for(ProductDetails.PricingPhase p : sod.getPricingPhases().getPricingPhaseList()){
                                        PricingPhaseItem phaseItem = new PricingPhaseItem();
                                        phaseItem.billingCycleCount = p.getBillingCycleCount();
                                        phaseItem.billingPeriod = p.getBillingPeriod();
                                        phaseItem.formattedPrice = p.getFormattedPrice();
                                        phaseItem.priceAmountMicros = p.getPriceAmountMicros();
                                        phaseItem.priceCurrencyCode = p.getPriceCurrencyCode();
                                        // recurrenceMode tells whether the phase repeats
                                        // indefinitely, for a fixed billingCycleCount, or not at
                                        // all.
                                        phaseItem.recurrenceMode = p.getRecurrenceMode();
                                        phaseItemList.add(phaseItem);
                                    }
                                    sodItem.pricingPhaseList = phaseItemList;
                                    sodList.add(sodItem);
                                }
                                item.subscriptionOfferDetailsItemList = sodList;
                            }
                            items.add(item);
                        }
                    }
                }

            }
