package com.example.util;

/**
 * The full-screen ad shown when a chapter is picked in the book contents: the one PopUpAds loads and shows.
 */
public class PopUpAdsClick extends PopUpAds {
}
