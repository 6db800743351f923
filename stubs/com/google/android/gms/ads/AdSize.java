package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size (play-services-ads is not served here).
 */
public final class AdSize {

    /** The standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
