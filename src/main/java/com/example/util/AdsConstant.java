/*
 * Keeps ad counters, search flags, a search string and an id array in public static mutable fields
 * shared by all callers, starting at zero, false or null.
 */
package com.example.util;

import java.io.Serializable;

public class AdsConstant implements Serializable  { 
	
	
	public static int AD_COUNT = 0;
	public static int SWIPE_ADS = 0;
	public static int CLICK_ADS = 0;
	public static int SWIPE_BOOK_ADS = 0;
	public static int VERSE_CLICK_ADS = 0;
	
	
	public static boolean ISSEARCHSINGLE= false;
	public static boolean ISSEARCH= false;
	public static String SEARCH;
	
	public static String[] SINGLEIDS;
	
	
	private static final long serialVersionUID = 1L;

}
