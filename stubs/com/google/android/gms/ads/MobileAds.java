package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for the Google Mobile Ads entry point (play-services-ads is not served here).
 * No ad ever fills: every load reports failure, unless a test calls setTestFill(true).
 */
public class MobileAds {

    private static boolean testFill;

    private MobileAds() {
    }

    /**
     * Returns a rewarded video ad that loads through this stand-in.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /**
     * Test hook: true makes later loads succeed (and a shown rewarded video reward), false restores
     * the default where nothing loads.
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /**
     * True only while a test has enabled fill with setTestFill.
     */
    public static boolean isTestFill() {
        return testFill;
    }
}
