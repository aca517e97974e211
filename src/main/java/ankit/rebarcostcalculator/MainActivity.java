/*
 * Hosts the main screen: a three-tab pager whose tab titles come from saved brand names, plus an
 * options menu for the subscription screen, language choice and privacy options. On creation it
 * connects to the billing service and, once connected, asks for the user's existing subscriptions.
 * The answer is mirrored into the "isPremium" preferences (status, first purchase token, first
 * product id), which SubscriptionActivity later reads. It also records the SIM country and the
 * current locale language in their own preference files. The billing connection opened in onCreate
 * is closed again in onDestroy.
 */
package ankit.rebarcostcalculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import app.rebar.BaseActivity;
import app.rebar.LocaleHelper;
import app.rebar.PagerAdapter;
import app.rebar.SimCountryHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.ump.FormError;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Registered as its billing client's purchase listener, but on this screen only the subscription
 * query result is acted on.
 */
public class MainActivity extends BaseActivity implements PurchasesUpdatedListener {
    ViewPager2 viewPager;
    TabLayout tabLayout;
    PagerAdapter pagerAdapter;
    BillingClient billingClient;
    /**
     * Shared by both query-result branches; each run opens a fresh editor, so the field only ever
     * holds the latest one.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds the language code picked in the dialog; it is seeded with the current locale's
     * language, so pressing OK without a selection reapplies that language.
     */
    private String language;
    /**
     * Set as a side effect of isConsentRequired, so it stays null until the options menu is first
     * built.
     */
    ConsentInformation consentInfo;

    /**
     * Builds the client with this activity as purchase listener and pending one-time purchases
     * enabled, then connects asynchronously. Nothing is queried until onBillingSetupFinished
     * reports OK, so a failed setup leaves the stored premium state as it was.
     */
    public void initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                )
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful connection triggers the query; any other response code leaves
                // the preferences untouched.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // Getting details about existing subscription
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
                    billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> purchases) {
                            // Only the first purchase is recorded: its token and its first product
                            // id. For example, with one active weekly subscription, premiumStatus
                            // becomes 1 and subsName becomes the weekly product id.
                            if (purchases != null && purchases.size() > 0) {
                                // Preference writes are posted to the main looper, so they run on
                                // the UI thread whatever thread delivers the query callback.
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        prefsEditor = getSharedPreferences("isPremium", Context.MODE_PRIVATE).edit();
                                        prefsEditor.putInt("premiumStatus", 1);
                                        prefsEditor.putString("purchaseToken", purchases.get(0).getPurchaseToken());
                                        prefsEditor.putString("subsName", purchases.get(0).getProducts().get(0));
                                        prefsEditor.apply();
                                    }
                                });
                            } else {
                                // A null or empty list means no active subscription: status drops
                                // to 0 and the token and name are cleared. SubscriptionActivity
                                // then reads a null token and starts a plain purchase rather than
                                // a replacement.
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        prefsEditor = getSharedPreferences("isPremium", Context.MODE_PRIVATE).edit();
                                        prefsEditor.putInt("premiumStatus", 0);
                                        prefsEditor.putString("purchaseToken", null);
                                        prefsEditor.putString("subsName", null);
                                        prefsEditor.apply();
                                    }
                                });
                            }
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    /**
     * No handling here; purchase results are processed by SubscriptionActivity through its own
     * client.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }
    /**
     * Reads the consent status from the User Messaging Platform and stores the ConsentInformation
     * in the field as a side effect. It returns true only for status REQUIRED, which decides
     * whether the privacy-options menu item is shown.
     */
    public boolean isConsentRequired() {
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        return consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }
    /**
     * The list order must stay in step with the switch below: index 0 is the device language and
     * indices 1 to 16 map to the codes en through zh. A tap only updates the field; nothing is
     * applied until OK is pressed.
     */
    public void showLanguageDialog() {
        LocaleHelper localeHelper = new LocaleHelper(this);
        language = Locale.getDefault().getLanguage();

        final String[] items = {
                getResources().getString(R.string.device_language),
                getResources().getString(R.string.language_en),
                getResources().getString(R.string.language_es),
                getResources().getString(R.string.language_fr),
                getResources().getString(R.string.language_de),
                getResources().getString(R.string.language_in),
                getResources().getString(R.string.language_it),
                getResources().getString(R.string.language_ru),
                getResources().getString(R.string.language_pt),
                getResources().getString(R.string.language_tr),
                getResources().getString(R.string.language_vi),
                getResources().getString(R.string.language_hi),
                getResources().getString(R.string.language_ar),
                getResources().getString(R.string.language_bn),
                getResources().getString(R.string.language_ja),
                getResources().getString(R.string.language_ko),
                getResources().getString(R.string.language_zh_CN),
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.language_title))
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the tapped index to a code; for example, tapping index 2 sets "es".
                        // Index 0 stores the marker "deviceLanguage" instead of a code, and it is
                        // handed to LocaleHelper as is.
                        switch (which) {
                            case 0:
                                language = "deviceLanguage";
                                break;
                            case 1:
                                language = "en";
                                break;
                            case 2:
                                language = "es";
                                break;
                            case 3:
                                language = "fr";
                                break;
                            case 4:
                                language = "de";
                                break;
                            case 5:
                                language = "in";
                                break;
                            case 6:
                                language = "it";
                                break;
                            case 7:
                                language = "ru";
                                break;
                            case 8:
                                language = "pt";
                                break;
                            case 9:
                                language = "tr";
                                break;
                            case 10:
                                language = "vi";
                                break;
                            case 11:
                                language = "hi";
                                break;
                            case 12:
                                language = "ar";
                                break;
                            case 13:
                                language = "bn";
                                break;
                            case 14:
                                language = "ja";
                                break;
                            case 15:
                                language = "ko";
                                break;
                            case 16:
                                language = "zh";
                                break;
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Applies whatever the field holds, then recreates the activity so every
                        // string and the tab titles reload in the new locale.
                        localeHelper.setLocale(MainActivity.this, language);
                        recreate();
                    }
                }).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Billing is started first, so the premium query runs while the rest of the screen is
        // being built.
        initBillingClient();

        // Country and language are rewritten on every creation, so the stored language reflects
        // the locale in force when this screen last started.
        SharedPreferences.Editor countryEditor = getSharedPreferences("country", Context.MODE_PRIVATE).edit();
        countryEditor.putString("country", SimCountryHelper.getSimCountryName(this));
        countryEditor.apply();

        SharedPreferences.Editor languageEditor = getSharedPreferences("language", Context.MODE_PRIVATE).edit();
        languageEditor.putString("language", Locale.getDefault().getLanguage());
        languageEditor.apply();

        setTitle(getResources().getString(R.string.app_name));

        // The adapter is attached before the mediator, because TabLayoutMediator.attach requires
        // the pager to already have an adapter.
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new PagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        // Each title falls back to a string resource when its own preference file has no saved
        // brand name.
        final String[] titles = {
                getSharedPreferences("brandOne", Context.MODE_PRIVATE).getString("brandOne", getString(R.string.brand_one)),
                getSharedPreferences("brandTwo", Context.MODE_PRIVATE).getString("brandTwo", getString(R.string.brand_two)),
                getSharedPreferences("brandThree", Context.MODE_PRIVATE).getString("brandThree", getString(R.string.brand_three))
        };
        // The mediator asks setTabTitle for every position, so the pager must not have more pages
        // than the three titles.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabTitle(titles, tab, position)).attach();

        // The colour is chosen once, from the page that is current at creation: page 1 turns pink,
        // page 2 turns yellow, and any other page leaves the bars unchanged.
        if (viewPager.getCurrentItem() == 1) {
            Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pink)));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.pink));
        } else if (viewPager.getCurrentItem() == 2) {
            Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow)));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
        }
    }

    /**
     * Called by the mediator for each tab; the position indexes straight into titles, so position
     * 2 gets the third brand name.
     */
    private static void setTabTitle(String[] titles, TabLayout.Tab tab, int position) {
        tab.setText(titles[position]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The privacy-options item is visible only when consent is required; this call also fills
        // consentInfo.
        menu.findItem(R.id.opt_ads).setVisible(isConsentRequired());
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ends the connection opened in initBillingClient; the null check covers destruction
        // before the client was built.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.opt_premium:
                startActivity(new Intent(this, SubscriptionActivity.class));
                return true;
            case R.id.opt_language:
                showLanguageDialog();
                return true;
            case R.id.opt_ads:
                // The dismissal callback ignores any FormError, so a form that fails leaves no
                // trace on this screen.
                UserMessagingPlatform.showPrivacyOptionsForm(this, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) { }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
