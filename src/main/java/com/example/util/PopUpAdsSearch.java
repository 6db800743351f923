package com.example.util;

/**
 * The full-screen ad shown when a Bible search result is opened: the one PopUpAds loads and shows.
 */
public class PopUpAdsSearch extends PopUpAds {
}
