/*
 * Loads and shows one shared rewarded video ad and turns an earned reward into a timed access
 * period. The ad object lives in the static mAd, which LoadVideoAds sets, so that call must come
 * before ShowVideoAds, isLoaded or LoadVideoAdsAgain, which all dereference it. On a reward,
 * setVideoReceiver sets the video-ads and book-purchased preferences and schedules an alarm for
 * VideoAdsReceiver, which clears them again. LoadVideoAdsAgain installs a listener that shows the
 * ad as soon as it finishes loading.
 */
package com.example.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.pelmefen.godnames.R;

import java.util.Calendar;

public class VideoAds {

    static RewardedVideoAd mAd;

    public static void LoadVideoAds(final Activity activity) {
        mAd = MobileAds.getRewardedVideoAdInstance(activity);
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);

        // Loading is skipped when an ad is already loaded, so repeated calls do not throw away a
        // ready video.
        if (!mAd.isLoaded()) {
            mAd.loadAd(activity.getString(R.string.admob_video_id),
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build());
        }
        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.e("Load", "yes");
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // preload the next video once this one is closed
                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);
                // Preloading on close lets a later ShowVideoAds find a loaded ad once this request
                // completes.
                if (!mAd.isLoaded()) {
                    mAd.loadAd(activity.getString(R.string.admob_video_id),
                            new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build());
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The contents of rewardItem are not read; any reward grants the same period.
                Toast.makeText(activity, activity.getString(R.string.paid_6), Toast.LENGTH_SHORT).show();
                setVideoReceiver(activity);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

    public static void ShowVideoAds() {
        // When no ad is loaded, nothing is shown and the caller gets no signal, so callers can
        // check isLoaded first.
        if (mAd.isLoaded()) {
            mAd.show();
        }
    }

    public static boolean isLoaded() {
        return mAd.isLoaded();
    }

    private static void setVideoReceiver(Activity activity) {
        BiblePreferences preferences = BiblePreferences.getInstance();
        preferences.setVideoAds(true);
        preferences.setIsBookPurchased(true);
        preferences.save();

        // schedule the end of the rewarded period
        Intent intent1 = new Intent(activity, VideoAdsReceiver.class);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every reward,
        // so am.set replaces any pending alarm: a second reward restarts the period from now
        // instead of extending it.
        PendingIntent sender1 = PendingIntent.getBroadcast(activity, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar1 = Calendar.getInstance();
        // Adding to HOUR_OF_DAY moves the time forward by whole hours and rolls into the next day
        // as needed; with a resource value of 2, a reward at 23:30 ends at 01:30.
        calendar1.add(Calendar.HOUR_OF_DAY, activity.getResources().getInteger(R.integer.video_ads_hour));
        am.set(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), sender1);
    }


    public static void LoadVideoAdsAgain(final Activity activity) {
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);

        if (!mAd.isLoaded()) {
            mAd.loadAd(activity.getString(R.string.admob_video_id),
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build());
        }
        // This replaces the listener from LoadVideoAds, so once this has been called, closing an
        // ad no longer preloads another.
        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Shows the ad as soon as loading finishes, without waiting for a separate
                // ShowVideoAds call.
                if (mAd.isLoaded()) {
                    mAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Toast.makeText(activity, activity.getString(R.string.paid_6), Toast.LENGTH_SHORT).show();
                setVideoReceiver(activity);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }


        });
    }
}
