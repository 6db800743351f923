/*
 * Keeps the reader's display settings, reading progress, verse-of-the-day position, purchase flags
 * and run counters in one process-wide object backed by a private SharedPreferences file.
 * getInstance returns the shared object, and init must run once with a Context before anything
 * else, since it seeds defaults, loads the font-name list and calls restore. Setters change only
 * memory; save writes all fields except the context and font names back with apply, and restore
 * reloads them, overwriting unsaved changes. Param holds the storage keys used by both restore and
 * save.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.pelmefen.godnames.R;

public class BiblePreferences {

	/**
	 * Created lazily by getInstance and null until the first call.
	 */
	private static BiblePreferences INSTANCE = null;

	/**
	 * Set only by init. restore and save always dereference it, and getTextSize and getSpacing do
	 * when their value is 0, so these throw NullPointerException before init has run.
	 */
	private Context mContext;

	private int currentPageBible;
	private int currentPageBook;
	private float textSize, spacing;
	private boolean nightMode, isBackUp, isFirstRun, isPurchased, isBookPurchased, isVideoAds;
	private String[] fontNames;
	private String fontType, verse_of_day;

	private int count, verse_of_chapter, verse_of_sub_chapter, verse_of_rank, versionCode;
	private float readingPlan, readingPlanBook;

	private boolean screenStay, redLettersMode, italicWords, exactPhrase;

	private long lastBackupDate;

	/**
	 * Creates the shared instance on the first call, rechecking inside the class lock. The result
	 * still needs init before use.
	 */
	public static BiblePreferences getInstance() {

		if (INSTANCE == null) {

			synchronized (BiblePreferences.class) {

				if (INSTANCE == null)
					INSTANCE = new BiblePreferences();
			}
		}

		return INSTANCE;
	}

	/**
	 * Seeds hard-coded defaults, then restore replaces nearly all of them with stored or fallback
	 * values. Calling init again resets the in-memory state the same way and discards unsaved
	 * edits.
	 */
	public void init(Context context) {

		mContext = context;

		currentPageBible = 0;

		// Zero is the unset marker that getTextSize and getSpacing replace with resource defaults.
		textSize = 0;
		spacing = 0;
		fontType = Constants.FONT_TYPE_DEFAULT;
		nightMode = false;
		exactPhrase = false;
		// The order of this resource array matters: getTypeface maps entries 0, 1 and 2 to
		// sans-serif, serif and monospace.
		fontNames = mContext.getResources().getStringArray(R.array.fonts);

		lastBackupDate = 0;

		// restore keeps -1 whenever no Version key has been saved yet.
		versionCode = -1;

		isBackUp = false;

		count = 0;

		isFirstRun=true;

		verse_of_day=Constants.VOD_DEFAULT;
		verse_of_chapter =Constants.VOD_CHAPTER_ID;
		verse_of_sub_chapter =Constants.VOD_SUB_CHAPTER_ID;
		verse_of_rank =Constants.VOD_RANK_ID;

		isPurchased = false;
		isBookPurchased = false;
		isVideoAds = false;

		readingPlan = 0;
		readingPlanBook = 0;
		currentPageBook = 0;

		restore();
	}

	/**
	 * Reads each field from the private preference file, using the given fallback when a key is
	 * absent. The fallbacks for size and spacing differ from init's seeds, so with nothing saved
	 * textSize becomes 16.0f and spacing 1.05f rather than 0. A key stored with a different type
	 * makes the matching get call throw ClassCastException.
	 */
	public void restore() {

		// PREFS_KEY resolves to "com.example.util.BiblePreferences_preference", the same file that
		// save writes.
		SharedPreferences prefs = mContext.getSharedPreferences(Param.PREFS_KEY, Context.MODE_PRIVATE);

		if (prefs != null) {

			currentPageBible = prefs.getInt(Param.CURRENT_PAGE_BIBLE, 0);

			textSize = prefs.getFloat(Param.SIZE, Constants.FONT_SIZE_DEFAULT);
			spacing = prefs.getFloat(Param.SPACING, Constants.LINE_SPACING_DEFAULT);
			fontType = prefs.getString(Param.FONT_TYPE, Constants.FONT_TYPE_DEFAULT);
			nightMode = prefs.getBoolean(Param.NIGHT_MODE, false);

			screenStay = prefs.getBoolean(Param.SETTINGS_SCREEN_STAY, true);
			redLettersMode = prefs.getBoolean(Param.SETTINGS_RED_LETTERS_MODE, true);
			italicWords = prefs.getBoolean(Param.SETTINGS_ITALIC_WORDS, true);
			exactPhrase = prefs.getBoolean(Param.EXACT_PHRASE, false);

			lastBackupDate = prefs.getLong(Param.BACKUP, 0);

			versionCode = prefs.getInt(Param.VERSION, -1);

			isBackUp = prefs.getBoolean(Param.ISBACKUP, false);

			count = prefs.getInt(Param.COUNT, 0);
			isFirstRun = prefs.getBoolean(Param.ISFIRSTRUN, true);
			verse_of_day = prefs.getString(Param.VERSE_OF_DAY,Constants.VOD_DEFAULT);

			verse_of_chapter = prefs.getInt(Param.VERSE_OF_CHAPTER, Constants.VOD_CHAPTER_ID);
			verse_of_sub_chapter = prefs.getInt(Param.VERSE_OF_SUB_CHAPTER, Constants.VOD_SUB_CHAPTER_ID);
			verse_of_rank = prefs.getInt(Param.VERSE_OF_RANK, Constants.VOD_RANK_ID);

			isPurchased = prefs.getBoolean(Param.IS_PURCHASED, false);
			isBookPurchased = prefs.getBoolean(Param.IS_BOOK_PURCHASED, false);

			isVideoAds = prefs.getBoolean(Param.IS_VIDEO_ADS, false);

			readingPlan = prefs.getFloat(Param.READING_PLAN, 0.0f);
			readingPlanBook = prefs.getFloat(Param.READING_PLAN_BOOK, 0.0f);
			currentPageBook = prefs.getInt(Param.CURRENT_PAGE_BOOK, 0);
		}
	}

	/**
	 * Copies all fields except the context and font names into an editor and calls apply. apply
	 * updates the in-memory preference store at once and writes the file in the background without
	 * reporting errors.
	 */
	public void save() {

		SharedPreferences prefs = mContext.getSharedPreferences(Param.PREFS_KEY, Context.MODE_PRIVATE);

		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {

				editor.putInt(Param.CURRENT_PAGE_BIBLE, currentPageBible);

				editor.putFloat(Param.SIZE, textSize);
				editor.putFloat(Param.SPACING, spacing);
				editor.putString(Param.FONT_TYPE, fontType);
				editor.putBoolean(Param.NIGHT_MODE, nightMode);

				editor.putBoolean(Param.SETTINGS_SCREEN_STAY, screenStay);
				editor.putBoolean(Param.SETTINGS_RED_LETTERS_MODE, redLettersMode);
				editor.putBoolean(Param.SETTINGS_ITALIC_WORDS, italicWords);
				editor.putBoolean(Param.EXACT_PHRASE, exactPhrase);

				editor.putLong(Param.BACKUP, lastBackupDate);

				editor.putInt(Param.VERSION, versionCode);

				editor.putBoolean(Param.ISBACKUP, isBackUp);

				editor.putInt(Param.COUNT, count);

				editor.putBoolean(Param.ISFIRSTRUN, isFirstRun);

				editor.putString(Param.VERSE_OF_DAY, verse_of_day);

				editor.putBoolean(Param.IS_PURCHASED, isPurchased);
				editor.putBoolean(Param.IS_BOOK_PURCHASED, isBookPurchased);

				editor.putBoolean(Param.IS_VIDEO_ADS, isVideoAds);

				editor.putInt(Param.VERSE_OF_CHAPTER, verse_of_chapter);
				editor.putInt(Param.VERSE_OF_SUB_CHAPTER, verse_of_sub_chapter);
				editor.putInt(Param.VERSE_OF_RANK, verse_of_rank);

				editor.putFloat(Param.READING_PLAN, readingPlan);
				editor.putFloat(Param.READING_PLAN_BOOK, readingPlanBook);

				editor.putInt(Param.CURRENT_PAGE_BOOK, currentPageBook);

				editor.apply();
			}
		}
	}

	public float getTextSize() {
		// A textSize of 0 falls back to the def_font_size integer resource, so 0 with a resource
		// of 18 returns 18.0f. Any other value, including the 16.0f restore default, is returned
		// as is.
		return textSize == 0 ? mContext.getResources().getInteger(R.integer.def_font_size) : textSize;
	}

	public float getSpacing() {
		// Zero falls back to def_font_spacing read as hundredths: a resource of 105 gives 105 /
		// 100f = 1.05f.
		return spacing == 0 ? mContext.getResources().getInteger(R.integer.def_font_spacing) / 100f : spacing;
	}

	/**
	 * Compares the name case-insensitively with the first three font names in order, and an
	 * unmatched name yields SANS_SERIF. A null name throws NullPointerException, and a font list
	 * shorter than the index reached throws ArrayIndexOutOfBoundsException.
	 */
	public Typeface getTypeface(String getfont) {

		Typeface tf = Typeface.SANS_SERIF;

		if (getfont.equalsIgnoreCase(fontNames[0]))
			tf = Typeface.SANS_SERIF;
		else if (getfont.equalsIgnoreCase(fontNames[1]))
			tf = Typeface.SERIF;
		else if (getfont.equalsIgnoreCase(fontNames[2]))
			tf = Typeface.MONOSPACE;

		return tf;
	}

	/**
	 * Applies the same mapping as the overload above to the stored fontType.
	 */
	public Typeface getTypeface() {

		Typeface tf = Typeface.SANS_SERIF;

		if (fontType.equalsIgnoreCase(fontNames[0]))
			tf = Typeface.SANS_SERIF;
		else if (fontType.equalsIgnoreCase(fontNames[1]))
			tf = Typeface.SERIF;
		else if (fontType.equalsIgnoreCase(fontNames[2]))
			tf = Typeface.MONOSPACE;

		return tf;
	}

	public int getCurrentPageBible() {
		return currentPageBible;
	}

	public void setCurrentPageBible(int currentPageBible) {
		this.currentPageBible = currentPageBible;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	public boolean isNightMode() {
		return nightMode;
	}

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	/**
	 * Returns the held array itself, so changing its entries changes what getTypeface compares
	 * against.
	 */
	public String[] getFontNames() {
		return fontNames;
	}

	/**
	 * The replacement is not saved; the next init reloads the list from resources.
	 */
	public void setFontNames(String[] fontNames) {
		this.fontNames = fontNames;
	}

	public String getFontType() {
		return fontType;
	}

	public void setFontType(String fontType) {
		this.fontType = fontType;
	}

	public boolean isScreenStay() {
		return screenStay;
	}

	public void setScreenStay(boolean screenStay) {
		this.screenStay = screenStay;
	}

	public boolean isRedLettersMode() {
		return redLettersMode;
	}

	public void setRedLettersMode(boolean redLettersMode) {
		this.redLettersMode = redLettersMode;
	}

	public boolean isItalicWords() {
		return italicWords;
	}

	public void setItalicWords(boolean italicWords) {
		this.italicWords = italicWords;
	}

	public boolean isExactPhrase() {
		return exactPhrase;
	}

	public void setExactPhrase(boolean exactPhrase) {
		this.exactPhrase = exactPhrase;
	}

	public long getLastBackupDate() {
		return lastBackupDate;
	}

	/**
	 * Takes a boxed Long, so passing null throws NullPointerException on unboxing.
	 */
	public void setLastBackupDate(Long lastBackupDate) {
		this.lastBackupDate = lastBackupDate;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isBackUp() {
		return this.isBackUp;
	}

	public void setBackUp(boolean isBackUp) {
		this.isBackUp = isBackUp;
	}

	public boolean isFirstRun() {
		return this.isFirstRun;
	}

	public void setFirstRun(boolean isFirstRun) {
		this.isFirstRun = isFirstRun;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Changes memory only, so call save to persist. Past Integer.MAX_VALUE the count wraps to a
	 * negative number.
	 */
	public void incrementCount() {
		setCount(getCount() + 1);
	}

	public String getVerse_of_day() {
		return verse_of_day;
	}

	public void setVerse_of_day(String verse_of_day) {
		this.verse_of_day = verse_of_day;
	}

	public boolean isPurchased() {
		return isPurchased;
	}

	public void setisPurchased(boolean isPurchased) {
		this.isPurchased = isPurchased;
	}

	public int getVerse_of_chapter() {
		return verse_of_chapter;
	}

	public void setVerse_of_chapter(int verse_of_chapter) {
		this.verse_of_chapter = verse_of_chapter;
	}

	public int getVerse_of_sub_chapter() {
		return verse_of_sub_chapter;
	}

	public void setVerse_of_sub_chapter(int verse_of_sub_chapter) {
		this.verse_of_sub_chapter = verse_of_sub_chapter;
	}

	public int getVerse_of_rank() {
		return verse_of_rank;
	}

	public void setVerse_of_rank(int verse_of_rank) {
		this.verse_of_rank = verse_of_rank;
	}

	public float getReadingPlan() {
		return readingPlan;
	}

	public void setReadingPlan(float readingPlan) {
		this.readingPlan = readingPlan;
	}

	public float getReadingPlanBook() {
		return readingPlanBook;
	}

	public void setReadingPlanBook(float readingPlanBook) {
		this.readingPlanBook = readingPlanBook;
	}

	public int getCurrentPageBook() {
		return currentPageBook;
	}

	public void setCurrentPageBook(int currentPageBook) {
		this.currentPageBook = currentPageBook;
	}

	public boolean isBookPurchased() {
		return isBookPurchased;
	}

	public void setIsBookPurchased(boolean isBookPurchased) {
		this.isBookPurchased = isBookPurchased;
	}

	public boolean isVideoAds() {
		return isVideoAds;
	}

	public void setVideoAds(boolean isVideoAds) {
		this.isVideoAds = isVideoAds;
	}

	/**
	 * Key names for the preference file, shared by restore and save. Renaming one leaves values
	 * stored under the old name unread. ExportImportUtil writes several of the same strings as
	 * literal JSON keys, and those do not follow a rename here.
	 */
	public static class Param {
		public static final String PREFS_KEY = BiblePreferences.class.getName() + "_preference";

		public static final String CURRENT_PAGE_BIBLE = "CurrentPageBible";
		public static final String CURRENT_PAGE_BOOK = "CurrentPageBook";

		public static final String SIZE = "Size";
		public static final String SPACING = "Spacing";
		public static final String FONT_TYPE = "Font";
		public static final String NIGHT_MODE = "NightMode";
		public static final String SETTINGS_SCREEN_STAY = "screen_stay";
		public static final String SETTINGS_RED_LETTERS_MODE = "redletters_mode";
		public static final String SETTINGS_ITALIC_WORDS = "italic_words";
		public static final String EXACT_PHRASE = "exact_phrase";

		public static final String BACKUP = "Backup";

		public static final String VERSION = "Version";

		public static final String ISBACKUP = "IsBackUp";

		public static final String COUNT = "count";

		public static final String ISFIRSTRUN = "isfirstrun";

		public static final String VERSE_OF_DAY = "verse_of_day";

		public static final String VERSE_OF_CHAPTER = "verse_of_chapter";
		public static final String VERSE_OF_SUB_CHAPTER = "verse_of_sub_chapter";

		public static final String VERSE_OF_RANK = "verse_of_rank";

		public static final String IS_PURCHASED = "purchased";
		public static final String IS_BOOK_PURCHASED = "book_purchased";

		public static final String IS_VIDEO_ADS = "is_video_ads";

		public static final String READING_PLAN = "reading_plan";
		public static final String READING_PLAN_BOOK = "reading_plan_book";
	}
}
