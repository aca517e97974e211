/*
 * Sells the premium subscriptions and offers a rewarded ad as a pay-as-you-go alternative.
 * onCreate connects to the billing service and, once connected, loads details for the monthly and
 * weekly products, shows their prices and wires each row to start a billing flow. Results come
 * back through onPurchasesUpdated, which acknowledges new purchases via handlePurchase. Once a
 * purchase is acknowledged or already owned, premiumStatus is set to 1 in the "isPremium"
 * preferences and a success dialog appears. The stored purchase token decides whether a purchase
 * replaces an existing subscription, while the rewarded ad path instead stores the reward time in
 * "adTime".
 */
package ankit.rebarcostcalculator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import com.google.common.collect.ImmutableList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.rebar.AccessChecker;
import app.rebar.BaseActivity;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Date;
import java.util.List;

/**
 * Acts as both the purchase listener of its billing client and the listener for acknowledgement
 * results, so both callbacks land in this instance.
 */
public class SubscriptionActivity extends BaseActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private BillingClient billingClient;
    private TextView titleOneView;
    private TextView titleTwoView;
    /**
     * Recreated in each posted runnable before writing; it only holds the most recent editor.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Token of the currently owned subscription as stored in the "isPremium" preferences. Null
     * means nothing is owned, and the value chooses between a new purchase and a replacement in
     * launchBillingFlow.
     */
    private String purchaseToken;
    /**
     * Set when an ad finishes loading and cleared on load failure, dismissal or destruction;
     * showAd does nothing while it is null.
     */
    private RewardedAd rewardedAd;
    /**
     * Written out in full because android.app.AlertDialog is imported for the other dialogs. It is
     * built once in onCreate as a non-cancellable dialog shown while an ad loads.
     */
    private androidx.appcompat.app.AlertDialog loadingDialog;

    /**
     * Only purchases in the PURCHASED state are handled; pending and other states are ignored
     * here.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The result arrives in onAcknowledgePurchaseResponse, which grants premium; until
                // then nothing is stored.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            } else {
                // User already owns the subscription.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the status flag is written; the token and product name are left to
                        // the subscription query run by MainActivity.
                        prefsEditor = getSharedPreferences("isPremium", Context.MODE_PRIVATE).edit();
                        prefsEditor.putInt("premiumStatus", 1);
                        prefsEditor.apply();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
                        builder.setMessage(getResources().getString(R.string.success_sub));
                        builder.setNeutralButton(getResources().getString(R.string.ok), null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Receives the outcome of every billing flow launched here. OK with purchases processes each
     * one, and a cancel changes nothing. ITEM_ALREADY_OWNED is treated as success and grants
     * premium. Any other code is ignored without feedback.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User cancelled the purchase flow; nothing to do.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Already owned means the user holds the product, so the same grant and success dialog
            // as a fresh purchase are used. The work is posted to the main thread, where the
            // dialog has to be shown.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    prefsEditor = getSharedPreferences("isPremium", Context.MODE_PRIVATE).edit();
                    prefsEditor.putInt("premiumStatus", 1);
                    prefsEditor.apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
                    builder.setMessage(getResources().getString(R.string.success_sub));
                    builder.setNeutralButton(getResources().getString(R.string.ok), null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Called after acknowledgePurchase, and only an OK response grants premium; a failed
     * acknowledgement stores nothing and shows nothing.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The purchase token was acknowledged!
            // grant entitlement
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main looper so the dialog is created on the UI thread,
                    // whatever thread delivers this callback.
                    prefsEditor = getSharedPreferences("isPremium", Context.MODE_PRIVATE).edit();
                    prefsEditor.putInt("premiumStatus", 1);
                    prefsEditor.apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
                    builder.setMessage(getResources().getString(R.string.success_sub));
                    builder.setNeutralButton(getResources().getString(R.string.ok), null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Requests details for the two subscription ids held in string resources, monthly first and
     * weekly second. The response callback builds the price labels and click handlers, so the rows
     * do nothing until it succeeds.
     */
    private void loadProductDetails() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(getResources().getString(R.string.monthly_sub))
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(getResources().getString(R.string.weekly_sub))
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, final List<ProductDetails> productDetailsList) {
                        // Requires an OK code and a non-empty list; the body then reads entries 0
                        // and 1, so it expects both products to come back.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Entry 0 fills title_one and the month_sub row, and entry 1
                                    // fills title_two and the week_sub row, so the display follows
                                    // the list in the order returned.
                                    titleOneView = findViewById(R.id.title_one);
                                    titleTwoView = findViewById(R.id.title_two);
                                    final ProductDetails productDetailsOne = productDetailsList.get(0);
                                    // The price comes from the first offer. With a single pricing
                                    // phase that phase is shown; otherwise the second one is. For
                                    // example, phases [introductory, recurring] display the
                                    // recurring price, and with three phases the middle one is
                                    // picked.
                                    ProductDetails.PricingPhase pricingOne = (productDetailsOne.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() == 1) ?
                                            productDetailsOne.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0) :
                                            productDetailsOne.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(1);
                                    String formattedOne = pricingOne.getFormattedPrice();
                                    // The offer token of that same first offer is kept for the
                                    // billing flow, so the purchase and the displayed price refer
                                    // to one offer.
                                    final String offerTokenOne = productDetailsOne.getSubscriptionOfferDetails().get(0).getOfferToken();

                                    final ProductDetails productDetailsTwo = productDetailsList.get(1);
                                    ProductDetails.PricingPhase pricingTwo = (productDetailsTwo.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() == 1) ?
                                            productDetailsTwo.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0) :
                                            productDetailsTwo.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(1);
                                    String formattedTwo = pricingTwo.getFormattedPrice();
                                    final String offerTokenTwo = productDetailsTwo.getSubscriptionOfferDetails().get(0).getOfferToken();

                                    titleOneView.setText(formattedOne);
                                    titleTwoView.setText(formattedTwo);

                                    LinearLayout monthSub = findViewById(R.id.month_sub);
                                    monthSub.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The stored product name is read at click time, not
                                            // when the listener is set, so a later query result is
                                            // honoured. Tapping the row for the product already
                                            // owned only shows a toast.
                                            String subscriptionName = getSharedPreferences("isPremium", Context.MODE_PRIVATE).getString("subsName", null);
                                            if (subscriptionName != null && subscriptionName.equals(getResources().getString(R.string.monthly_sub))) {
                                                Toast.makeText(SubscriptionActivity.this, getResources().getString(R.string.sub_already_owned), Toast.LENGTH_SHORT).show();
                                            } else {
                                                launchBillingFlow(productDetailsOne, offerTokenOne);
                                            }
                                        }
                                    });
                                    LinearLayout weekSub = findViewById(R.id.week_sub);
                                    weekSub.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same check against the weekly id; owning the monthly
                                            // product still lets the weekly flow start, as a
                                            // replacement when a token is stored.
                                            String subscriptionName = getSharedPreferences("isPremium", Context.MODE_PRIVATE).getString("subsName", null);
                                            if (subscriptionName != null && subscriptionName.equals(getResources().getString(R.string.weekly_sub))) {
                                                Toast.makeText(SubscriptionActivity.this, getResources().getString(R.string.sub_already_owned), Toast.LENGTH_SHORT).show();
                                            } else {
                                                launchBillingFlow(productDetailsTwo, offerTokenTwo);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Starts the purchase UI for one product and offer. With a stored purchase token the request
     * is a subscription update that replaces the old purchase with time proration; without one it
     * is a plain purchase. The outcome arrives in onPurchasesUpdated.
     */
    private void launchBillingFlow(ProductDetails productDetails, String offerToken) {
        BillingFlowParams billingFlowParams;
        // The field is read once in onCreate and never updated here, so a purchase made during
        // this visit does not change the path later taps take.
        if (purchaseToken != null) {
            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(purchaseToken)
                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                    .build();
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
                    );
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setSubscriptionUpdateParams(subscriptionUpdateParams)
                    .build();
        } else {
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
                    );
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
        }
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Loads a rewarded ad and shows it as soon as it is ready, but only when
     * AccessChecker.hasAccess returns false; otherwise a toast says access is already owned. Every
     * path out of loading dismisses the loading dialog.
     */
    public void showRewardedAd() {
        if (!AccessChecker.hasAccess(this)) {
            // Shown before the request; being non-cancellable, it blocks the screen until loading
            // ends.
            loadingDialog.show();
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getResources().getString(R.string.admob_rewarded_ad_id), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Clearing the field keeps showAd from reusing an older ad.
                    rewardedAd = null;

                    // Show an error dialog; closing it leaves the screen
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
                    builder.setMessage(getResources().getString(R.string.ad_error));
                    builder.setCancelable(true);
                    builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(dialog != null){
                                dialog.dismiss();
                                finish();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    // Kept in the field because showAd and onDestroy read it there.
                    rewardedAd = ad;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Callbacks are set before the ad is shown. Dismissal finishes the activity
                    // whether or not the reward was earned, and a successful or failed show closes
                    // the loading dialog.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (rewardedAd != null) {
                                rewardedAd = null;
                            }
                            finish();
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                    // Shown immediately; there is no separate step where the user chooses after
                    // loading.
                    showAd();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.sub_already_owned), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows the held ad, if there is one. On reward it stores a timestamp under "adTime" and shows
     * the success dialog. The activity closes later, when the ad is dismissed.
     */
    public void showAd() {
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Date.getTime gives milliseconds since the epoch; this is the only value the
                    // reward stores, and premiumStatus is left unchanged.
                    Date date = new Date();
                    SharedPreferences.Editor adTimeEditor = getSharedPreferences("adTime", Context.MODE_PRIVATE).edit();
                    adTimeEditor.putLong("adTime", date.getTime());
                    adTimeEditor.apply();

                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
                    builder.setMessage(getResources().getString(R.string.success_sub));
                    builder.setNeutralButton(getResources().getString(R.string.ok), null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog is built before the pay-as-you-go listener is set, because
        // showRewardedAd calls show on it without a null check.
        setContentView(R.layout.activity_subscription);
        setTitle(getResources().getString(R.string.premium_subs));

        androidx.appcompat.app.AlertDialog.Builder loadingDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        loadingDialogBuilder.setCancelable(false);
        loadingDialogBuilder.setView(LayoutInflater.from(this).inflate(R.layout.dialog_loading, null));
        loadingDialog = loadingDialogBuilder.create();

        // Two resource strings joined by a newline, so each appears on its own line.
        String features = getResources().getString(R.string.no_ads) + "\n" + getResources().getString(R.string.coming_features);
        TextView coming_features = findViewById(R.id.coming_features);
        coming_features.setText(features);

        LinearLayout pay_as_u_go = findViewById(R.id.pay_as_u_go);
        pay_as_u_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
            }
        });

        // The token stored by the subscription query on the main screen; it is null when no
        // subscription was found there.
        purchaseToken = getSharedPreferences("isPremium", Context.MODE_PRIVATE).getString("purchaseToken", null);

        // Pending purchases must be enabled when the client is built; this client's purchase
        // results come to onPurchasesUpdated in this activity.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                )
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are loaded only after a successful connection, since queries
                // need a connected client. A failed setup leaves the subscription rows without
                // prices or click handlers.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed so its window is not left attached to a destroyed
        // activity. The ad callback is cleared so a late dismissal cannot call finish on it, and
        // the billing connection opened in onCreate is closed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
        }
        rewardedAd = null;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
