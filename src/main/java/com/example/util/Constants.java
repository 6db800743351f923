/*
 * Fixed defaults for reader fonts and spacing, the in-app purchase product id, and the
 * verse-of-the-day text and its position.
 */
package com.example.util;

public final class Constants {

	public static final String FONT_TYPE_DEFAULT = "Sans";

	public static final float FONT_SIZE_DEFAULT = 16.0f;

	public static final float LINE_SPACING_DEFAULT = 1.05f;

	public static final String SKU = "examplestudio.godnames.remove.ads";

	/**
	 * Holds an HTML <br> tag between the reference and the verse text.
	 */
	public static final String VOD_DEFAULT = "Genesis 1 : 1 <br> In the beginning God created the heaven and the earth.";

	public static final int VOD_CHAPTER_ID = 1;
	public static final int VOD_SUB_CHAPTER_ID = 1;
	public static final int VOD_RANK_ID = 0;

}
