/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which talks only to the Play
 * Store's billing service. It carries the library's published names, with only the members this
 * app calls; StoreStandIn holds what the store would sell and own.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * One offer with one pricing phase: the catalogue's price.
 */
public final class ProductDetails {
    final String productId;
    final String productType;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        // Every product, subscription or in-app, gets one offer whose token is the id plus
        // "-offer", with one phase priced from the catalogue; the library gives in-app products
        // null here.
        offers = Collections.singletonList(new SubscriptionOfferDetails(productId + "-offer",
                new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)))));
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
