package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter class (play-services-ads is not served here). The app
 * only names it as the key of its request extras.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
