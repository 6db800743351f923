/*
 * Binds search results from a database cursor. Each row is built as a bold "chapter
 * number:position" heading followed by the verse text, with every search term bolded. The
 * constructor reads typeface, text size and spacing from the shared preferences and splits the
 * search text into terms; setSearchText can later replace the terms. bindView looks up the chapter
 * name in the map passed in and tags the view with the row's _id.
 */
package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.example.db.DataBaseHelper;
import com.example.util.AppUtils;
import com.example.util.BiblePreferences;
import com.example.util.SettingsTextUtil;

import java.util.Map;

public class SearchItemAdapter extends SimpleCursorAdapter {
    private int text1ID;
    private int layout;
    private final LayoutInflater inflater;
    private String[] words;
    private Map<Integer, String> mChapterNameMap;
    private String searchText;
    DataBaseHelper dbHelper;
    private BiblePreferences preferences = BiblePreferences.getInstance();
    private int chapterSizeSp;
    private int textSizeSp;
    private float lineSpacing;
    private Typeface typeface;

    public SearchItemAdapter(Context context, Map<Integer, String> chapterNameMap, int layout, Cursor c,
                             String[] from, int[] to, int flags, String findText) {
        super(context, layout, c, from, to, flags);
        preferences.restore();
        chapterSizeSp = 64;
        mChapterNameMap = chapterNameMap;

        // Only the first target view id is kept, and bindView puts all the formatted text into
        // that one view.
        text1ID = to[0];
        this.layout = layout;
        inflater = LayoutInflater.from(context);
        searchText = findText;
        // The constructor always splits on spaces. To bold a whole phrase as one term, call
        // setSearchText with exactPhrase set to true.
        words = searchText.split(" ");

        dbHelper = new DataBaseHelper(context);

        typeface = preferences.getTypeface();
        textSizeSp = (int) preferences.getTextSize();

        lineSpacing = preferences.getSpacing();
    }

    public void setSearchText(String findText, boolean exactPhrase) {
        this.searchText = findText;
        // With exactPhrase the whole text is a single term. Otherwise "in the" becomes the two
        // terms "in" and "the", each passed to the bolding step on its own.
        if (exactPhrase)
            words = new String[]{searchText};
        else
            words = searchText.split(" ");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layout, null);
    }

    private void setupTextSettings(TextView textView) {
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setLineSpacing(0, lineSpacing);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The base class binds the from/to columns first, and the text view is then overwritten
        // with the formatted version below.
        super.bindView(view, context, cursor);
        Runtime.getRuntime().gc();

        TextView tv = (TextView) view.findViewById(text1ID);
        setupTextSettings(tv);

        int chapterID = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id"));
        String mstrChapterName = "";
        // A chapter id missing from the map leaves the name empty, so the heading starts with just
        // the numbers.
        if (mChapterNameMap.containsKey(chapterID))
            mstrChapterName = mChapterNameMap.get(chapterID);

        int chapter_num = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"));
        int position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
        String content = cursor.getString(cursor.getColumnIndexOrThrow("text"));

        SettingsTextUtil settingsTextUtil = SettingsTextUtil.getInstance();

        String text = "<b>" + mstrChapterName + " " + chapter_num + ":" + position + "</b><br>"
                + content;

        // The HTML text goes through prepareText with the preferences before parsing. Bolding then
        // runs on the parsed text one term at a time, each pass working on the result of the one
        // before.
        SpannableString spannable = new SpannableString(Html.fromHtml(settingsTextUtil.prepareText(preferences, text)));
        for (String s : words) {
            spannable = AppUtils.replaceOnBoldSp(spannable, s);
        }
        tv.setText(spannable);

        tv.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    }

}
