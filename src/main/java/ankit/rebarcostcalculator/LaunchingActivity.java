/*
 * Shows a splash screen and, when ads are enabled, starts the Mobile Ads SDK once and requests an
 * app open ad; after 5 seconds it shows that ad or opens MainActivity directly. The ad is used
 * only if it has arrived and is less than 4 hours old, and dismissing it or failing to show it
 * also leads to MainActivity. The load and full-screen callbacks set appOpenAd, isLoadingAd and
 * isShowingAd, which keep loads and shows from being repeated.
 */
package ankit.rebarcostcalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import app.rebar.AccessChecker;
import app.rebar.BaseActivity;

public class LaunchingActivity extends BaseActivity {
    /**
     * Set by a successful load and cleared once the ad is dismissed or fails to show.
     */
    private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    /**
     * Load time in milliseconds; its starting 0 is only read when the ad is non-null, and then it
     * has been set.
     */
    private long adLoadedTime = 0;
    /**
     * Lets startInitialization run its body only once, however often it is called.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);

    private void loadAppOpenAd() {
        if (AccessChecker.adsEnabled(this)) {
            // The current time is saved as appOpenShowTime on every call with ads enabled, before
            // the duplicate-load check.
            long appOpenShowTime = System.currentTimeMillis();

            SharedPreferences sharedPreferences = getSharedPreferences("appOpenShowTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sharedPreferences.edit();
            spEditor.putLong("appOpenShowTime", appOpenShowTime);
            spEditor.apply();

            // No second request is made while one is pending or while a fresh ad is held.
            if (isLoadingAd || isAdAvailable()) return;
            isLoadingAd = true;

            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(this, getResources().getString(R.string.app_open_ad_id), request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            adLoadedTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // A failed load only clears the flag; showAppOpenAd then finds no ad
                            // and opens MainActivity.
                            isLoadingAd = false;
                        }
                    });
        }
    }

    private void showAppOpenAd() {
        // Returns early while an ad is already on screen.
        if (isShowingAd) return;

        if (!isAdAvailable()) {
            goToMain();
            return;
        }

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        appOpenAd = null;
                        isShowingAd = false;
                        goToMain();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        appOpenAd = null;
                        isShowingAd = false;
                        goToMain();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
        // The flag is set before show, so a repeat call returns early.
        isShowingAd = true;
        appOpenAd.show(this);
    }

    // true while the ad was loaded less than numHours ago
    private boolean isLoadedWithinHours(long numHours) {
        long dateDifference = (new Date()).getTime() - adLoadedTime;
        long numMilliSecondsPerHour = 3600000;
        // 4 hours is 4 × 3,600,000 = 14,400,000 ms; an ad loaded 14,400,001 ms ago counts as
        // stale.
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    private boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    private void initializeAds() {
        MobileAds.initialize(this, new InitializationListener(this));
        MobileAds.setAppMuted(true);
    }

    public void startInitialization(){
        if (initStarted.getAndSet(true)) return;

        // SDK initialization runs on a new thread, while the ad request starts on the calling
        // thread.
        new Thread(this::initializeAds).start();
        loadAppOpenAd();
    }

    public void goToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash, so going back from MainActivity does not return to it.
        finish();
    }

    public void showSplash() {
        if (AccessChecker.adsEnabled(this)) {
            startInitialization();

            ImageView splashScreen = findViewById(R.id.splashScreen);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.transition);
            splashScreen.startAnimation(animation);

            // The Handler posts to the thread that calls showSplash; the 5000 ms delay gives the
            // ad time to load while the animation plays.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ads are checked again when the delay ends, so a change during those 5
                    // seconds skips the ad.
                    if (AccessChecker.adsEnabled(LaunchingActivity.this)) {
                        showAppOpenAd();
                    }
                    else {
                        goToMain();
                    }
                }
            }, 5000);
        } else {
            goToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launching);
        getWindow().setBackgroundDrawable(null);

        showSplash();
    }
}
