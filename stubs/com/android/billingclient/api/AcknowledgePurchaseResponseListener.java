/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which talks only to the Play
 * Store's billing service. It carries the library's published names, with only the members this
 * app calls; StoreStandIn holds what the store would sell and own.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
