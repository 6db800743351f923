package com.example.util;

/**
 * The full-screen ad shown when a verse is picked in the Bible contents: the one PopUpAds loads and shows.
 */
public class PopUpAdsVerse extends PopUpAds {
}
