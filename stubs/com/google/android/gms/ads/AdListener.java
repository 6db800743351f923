package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener of banners and interstitials (play-services-ads is
 * not served here). Every callback is empty; override the ones needed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
