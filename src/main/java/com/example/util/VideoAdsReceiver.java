/*
 * Ends the rewarded period that VideoAds schedules: when its alarm broadcast arrives, it clears
 * the video-ads and book-purchased flags and saves the preferences.
 */
package com.example.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VideoAdsReceiver extends BroadcastReceiver {

    public VideoAdsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BiblePreferences preferences = BiblePreferences.getInstance();
        preferences.setVideoAds(false);
        preferences.setIsBookPurchased(false);
        preferences.save();

    }
}
