package com.example.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The full-screen ad: screens load it when they open and show it when the user leaves or picks
 * something. Nothing is loaded or shown once the remove-ads purchase is owned.
 */
public class PopUpAds {

    static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private static InterstitialAd interstitialAd;

    public static void LoadInterstitialAds(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // an interstitial shows once: request the next one
                    loadAd();
                }
            });
        }
        loadAd();
    }

    public static void ShowInterstitialAds(Context context) {
        if (!BiblePreferences.getInstance().isPurchased() && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private static void loadAd() {
        if (!BiblePreferences.getInstance().isPurchased() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
