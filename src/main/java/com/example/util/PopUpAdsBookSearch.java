package com.example.util;

/**
 * The full-screen ad shown when a book search result is opened: the one PopUpAds loads and shows.
 */
public class PopUpAdsBookSearch extends PopUpAds {
}
