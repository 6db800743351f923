package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads request (play-services-ads is not served here). It carries
 * nothing: the stand-in ads never go to a network.
 */
public class AdRequest {

    /** Error code the stand-in ads report when nothing loads. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Extras for a mediation adapter; the stand-in has no adapters, so they are dropped.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
