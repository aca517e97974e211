/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which talks only to the Play
 * Store's billing service. It carries the library's published names, with only the members this
 * app calls; StoreStandIn holds what the store would sell and own.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    final String productId;
    final String productType;
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged;

    Purchase(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public int getPurchaseState() {
        // Always PURCHASED, never PENDING; the library reports PENDING until the payment clears.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
