/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the library's published names, with
 * only the members this app calls. No ad network is reached and nothing is drawn: a load for a
 * non-empty ad unit id gives an ad, and showing it reports shown, then dismissed.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Hands the ad on, or an error for an empty ad unit id, on the main looper. */
    public static <AdT> void deliver(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        // Posted, so the callback runs only when the test idles the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }
}
