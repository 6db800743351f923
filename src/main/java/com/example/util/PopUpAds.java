package com.example.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmefen.godnames.R;

/**
 * The full-screen ad: screens load it when they open and show it when the user leaves or picks
 * something. Nothing is loaded or shown once the remove-ads purchase is owned.
 */
public class PopUpAds {

    /**
     * Static, so every subclass and screen shares this one ad.
     */
    private static InterstitialAd interstitialAd;

    public static void LoadInterstitialAds(Context context) {
        if (interstitialAd == null) {
            // Application context, so the static ad holds on to no activity.
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // an interstitial shows once: request the next one
                    loadAd();
                }
            });
        }
        // Runs on every call; loadAd skips the request when an ad is already loaded.
        loadAd();
    }

    public static void ShowInterstitialAds(Context context) {
        // interstitialAd is null until LoadInterstitialAds has run once.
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
