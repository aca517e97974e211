/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which talks only to the Play
 * Store's billing service. It carries the library's published names, with only the members this
 * app calls; StoreStandIn holds what the store would sell and own.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and is posted to the main looper, and
        // onBillingServiceDisconnected is never called; the library can report a failed setup or a
        // lost connection.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : StoreStandIn.PURCHASES) {
            if (params.productType.equals(purchase.productType)) {
                owned.add(purchase);
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = StoreStandIn.CATALOGUE.get(product.productId);
            if (price != null) {
                found.add(new ProductDetails(product.productId, product.productType, price));
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Answers unpaid (USER_CANCELED) unless a test has let the next purchase go through.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!StoreStandIn.nextPurchaseGoesThrough) {
            // The library shows the Play purchase sheet; here an unpaid flow answers USER_CANCELED
            // with null purchases, posted to the main looper.
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        StoreStandIn.nextPurchaseGoesThrough = false;
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        Purchase purchase = new Purchase(details.productId, details.productType);
        StoreStandIn.PURCHASES.add(purchase);
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Acknowledgement only sets a flag on the stored Purchase instead of reaching Google Play;
        // a token that matches no purchase answers ITEM_UNAVAILABLE.
        int code = BillingResponseCode.ITEM_UNAVAILABLE;
        for (Purchase purchase : StoreStandIn.PURCHASES) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String SUBS = "subs";
        String INAPP = "inapp";
    }
}
