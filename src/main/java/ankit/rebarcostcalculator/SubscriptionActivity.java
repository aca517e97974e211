package ankit.rebarcostcalculator;

import ads.AdError;
import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.LoadAdError;
import ads.OnUserEarnedRewardListener;

import collect.ImmutableList;

import android.app.Activity;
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

import rewarded.RewardItem;
import rewarded.RewardedAd;
import rewarded.RewardedAdLoadCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import billing.AcknowledgePurchaseListener;
import billing.AcknowledgePurchaseParams;
import billing.BillingClientStateListener;
import billing.ProductDetailsResponseListener;
import billing.PurchasesUpdatedListener;

import java.util.Date;
import java.util.List;

public class SubscriptionActivity extends BaseActivity implements PurchasesUpdatedListener, AcknowledgePurchaseListener {
    private BillingClient billingClient;
    private TextView titleOneView;
    private TextView titleTwoView;
    private SharedPreferences.Editor prefsEditor;
    private String purchaseToken;
    private RewardedAd rewardedAd;
    private androidx.appcompat.app.AlertDialog loadingDialog;

    private void handlePurchase(Purchase purchase) {
        if (purchase.c() == Purchase.PurchaseState.PURCHASED) {

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.f()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.b()
                                .b(purchase.d())
                                .a();
                billingClient.a(acknowledgePurchaseParams, this);
            } else {
                // User already owns the subscription.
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
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.b() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Object obj_purchase : purchases) {
                handlePurchase((Purchase) obj_purchase);
            }
        } else if (billingResult.b() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User cancelled the purchase flow; nothing to do.
        } else if (billingResult.b() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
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

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.b();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The purchase token was acknowledged!
            // grant entitlement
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

    private void loadProductDetails() {
        ImmutableList productList = ImmutableList.v(
                QueryProductDetailsParams.Product.a()
                        .b(getResources().getString(R.string.monthly_sub))
                        .c(BillingClient.ProductType.SUBS)
                        .a(),
                QueryProductDetailsParams.Product.a()
                        .b(getResources().getString(R.string.weekly_sub))
                        .c(BillingClient.ProductType.SUBS)
                        .a());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.a()
                        .b(productList)
                        .a();

        billingClient.e(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void a(BillingResult billingResult, final List productDetailsList) {
                        if (billingResult.b() == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    titleOneView = (TextView) findViewById(R.id.title_one);
                                    titleTwoView = (TextView) findViewById(R.id.title_two);
                                    final ProductDetails productDetailsOne = (ProductDetails) productDetailsList.get(0);
                                    ProductDetails.PricingPhase pricingOne = (((ProductDetails.SubscriptionOfferDetails)productDetailsOne.d().get(0)).b().a().size() == 1) ?
                                            ((ProductDetails.SubscriptionOfferDetails)productDetailsOne.d().get(0)).b().a().get(0) :
                                            ((ProductDetails.SubscriptionOfferDetails)productDetailsOne.d().get(0)).b().a().get(1);
                                    String formattedOne = pricingOne.a();
                                    final String offerTokenOne = ((ProductDetails.SubscriptionOfferDetails)productDetailsOne.d().get(0)).a();

                                    final ProductDetails productDetailsTwo = (ProductDetails) productDetailsList.get(1);
                                    ProductDetails.PricingPhase pricingTwo = (((ProductDetails.SubscriptionOfferDetails)productDetailsTwo.d().get(0)).b().a().size() == 1) ?
                                            ((ProductDetails.SubscriptionOfferDetails)productDetailsTwo.d().get(0)).b().a().get(0) :
                                            ((ProductDetails.SubscriptionOfferDetails)productDetailsTwo.d().get(0)).b().a().get(1);
                                    String formattedTwo = pricingTwo.a();
                                    final String offerTokenTwo = ((ProductDetails.SubscriptionOfferDetails) productDetailsTwo.d().get(0)).a();

                                    titleOneView.setText(formattedOne);
                                    titleTwoView.setText(formattedTwo);

                                    LinearLayout monthSub = (LinearLayout) findViewById(R.id.month_sub);
                                    monthSub.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String subscriptionName = getSharedPreferences("isPremium", Context.MODE_PRIVATE).getString("subsName", null);
                                            if (subscriptionName != null && subscriptionName.equals(getResources().getString(R.string.monthly_sub))) {
                                                Toast.makeText(SubscriptionActivity.this, getResources().getString(R.string.sub_already_owned), Toast.LENGTH_SHORT).show();
                                            } else {
                                                launchBillingFlow(productDetailsOne, offerTokenOne);
                                            }
                                        }
                                    });
                                    LinearLayout weekSub = (LinearLayout) findViewById(R.id.week_sub);
                                    weekSub.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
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

    private void launchBillingFlow(ProductDetails productDetails, String offerToken) {
        BillingFlowParams billingFlowParams;
        if (purchaseToken != null) {
            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.a()
                    .b(purchaseToken)
                    .d(1)
                    .a();
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.u(BillingFlowParams.ProductDetailsParams.a()
                            .c(productDetails)
                            .b(offerToken)
                            .a()
                    );
            billingFlowParams = BillingFlowParams.a()
                    .b(productDetailsParamsList)
                    .c(subscriptionUpdateParams)
                    .a();
        } else {
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.u(BillingFlowParams.ProductDetailsParams.a()
                            .c(productDetails)
                            .b(offerToken)
                            .a()
                    );
            billingFlowParams = BillingFlowParams.a()
                    .b(productDetailsParamsList)
                    .a();
        }
        billingClient.c(this, billingFlowParams);
    }

    public void showRewardedAd() {
        if (!AccessChecker.hasAccess(this)) {
            loadingDialog.show();
            AdRequest adRequest = new AdRequest.Builder().g();
            RewardedAd.b(this, getResources().getString(R.string.admob_rewarded_ad_id), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void a(LoadAdError loadAdError) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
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
                public void b(Object loadedAd) {
                    onAdLoaded((RewardedAd) loadedAd);
                }

                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    rewardedAd.c(new FullScreenContentCallback() {
                        @Override
                        public void b() {
                            if (rewardedAd != null) {
                                rewardedAd = null;
                            }
                            finish();
                        }
                        @Override
                        public void c(AdError adError) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        @Override
                        public void e() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                    showAd();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.sub_already_owned), Toast.LENGTH_SHORT).show();
        }
    }
    public void showAd() {
        if (rewardedAd != null) {
            Activity activityContext = this;
            rewardedAd.d(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void a(RewardItem rewardItem) {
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
        setContentView(R.layout.activity_subscription);
        setTitle(getResources().getString(R.string.premium_subs));

        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder1.d(false);
        builder1.j(LayoutInflater.from(this).inflate(R.layout.dialog_loading, null));
        loadingDialog = builder1.a();

        String features = getResources().getString(R.string.no_ads) + "\n" + getResources().getString(R.string.coming_features);
        TextView coming_features = (TextView) findViewById(R.id.coming_features);
        coming_features.setText(features);

        LinearLayout pay_as_u_go = (LinearLayout) findViewById(R.id.pay_as_u_go);
        pay_as_u_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
            }
        });

        purchaseToken = getSharedPreferences("isPremium", Context.MODE_PRIVATE).getString("purchaseToken", null);

        billingClient = BillingClient.d(this)
                .c(this)
                .b(
                        PendingPurchasesParams.c().b().a()
                )
                .a();
        billingClient.g(new BillingClientStateListener() {
            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                    loadProductDetails();
                }
            }

            @Override
            public void b() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (rewardedAd != null) {
            rewardedAd.c(null);
        }
        rewardedAd = null;
        if (billingClient != null) {
            billingClient.b();
        }
        super.onDestroy();
    }
}
