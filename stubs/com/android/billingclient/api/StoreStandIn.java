/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which talks only to the Play
 * Store's billing service. It carries the library's published names, with only the members this
 * app calls; StoreStandIn holds what the store would sell and own.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the store stand-in sells (product id to formatted price: the ids of R.string.monthly_sub
 * and R.string.weekly_sub) and what it holds as bought. Nothing is bought unless a test's own
 * call lets the next purchase go through.
 */
public final class StoreStandIn {
    static final Map<String, String> CATALOGUE = Map.of(
            "monthly_plan", "$2.99",
            "weekly_plan", "$0.99");
    /**
     * Static, so purchases outlive a single test; PremiumTest empties them after each test through
     * reset.
     */
    static final List<Purchase> PURCHASES = new ArrayList<>();
    static boolean nextPurchaseGoesThrough;

    private StoreStandIn() {
    }

    /** For tests only: the next launchBillingFlow ends in a purchase. */
    public static void letNextPurchaseGoThrough() {
        nextPurchaseGoesThrough = true;
    }

    /** For tests only: the store forgets every purchase. */
    public static void reset() {
        PURCHASES.clear();
        nextPurchaseGoesThrough = false;
    }
}
