package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner view (play-services-ads is not served here). It stays
 * empty: loading reports onAdFailedToLoad on the main thread. Only after MobileAds.setTestFill(true)
 * does a load succeed, and the view then takes the height of its ad size.
 */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // A missing size or unit id only fails the load here; the real AdView throws
        // IllegalStateException.
        final boolean fill = MobileAds.isTestFill() && adSize != null && adUnitId != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    float density = getResources().getDisplayMetrics().density;
                    setMinimumHeight((int) (adSize.height * density));
                    requestLayout();
                }
                if (adListener == null) {
                    return;
                }
                if (fill) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
