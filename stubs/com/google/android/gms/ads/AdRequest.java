/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the library's published names, with
 * only the members this app calls. No ad network is reached and nothing is drawn: a load for a
 * non-empty ad unit id gives an ad, and showing it reports shown, then dismissed.
 */
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
