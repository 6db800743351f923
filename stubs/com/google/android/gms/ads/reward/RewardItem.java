package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads reward given after a rewarded video (play-services-ads is not
 * served here). The app reads nothing from it.
 */
public interface RewardItem {
}
