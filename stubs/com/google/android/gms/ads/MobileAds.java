/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the library's published names, with
 * only the members this app calls. No ad network is reached and nothing is drawn: a load for a
 * non-empty ad unit id gives an ad, and showing it reports shown, then dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus() {
        };
        // Completion is posted to the main looper at once; no adapter or network is started.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /** No ad plays sound here, so there is nothing to mute. */
    public static void setAppMuted(boolean muted) {
    }
}
