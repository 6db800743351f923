/*
 * Lists highlighted or bookmarked verses with their chapter reference, a formatted date and the
 * verse text marked in the stored colour. The constructor reloads the preferences once and keeps
 * the text size, spacing and typeface, so later preference changes show only in a new adapter.
 * getView styles each row through setupTextSettings and MarkerTextView.setup. filter narrows the
 * live list by chapter name, starting from a copy taken at construction.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.item.BookMarkItem;
import com.example.util.BiblePreferences;
import com.example.util.DateFormatUtil;
import com.example.view.MarkerTextView;
import com.pelmefen.godnames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HighlightAdapter extends ArrayAdapter<BookMarkItem> {
    private int row;
    /**
     * Rebuilt for each bound row and kept as a field, so it holds only the last row's text.
     */
    SpannableString text;

    private List<BookMarkItem> itemsChapter;
    private ArrayList<BookMarkItem> arraylist;
    private Activity activity;
    private BookMarkItem objChapterBean;
    private BiblePreferences preferences;
    /**
     * Text size in sp, truncated to an int; it sets the font sizes and, multiplied by lineSpacing,
     * the marker height.
     */
    private int textSizeSp;
    private float lineSpacing;
    private Typeface typeface;

    public HighlightAdapter(Activity context, int row, List<BookMarkItem> objects) {
        super(context, row, objects);
        this.activity = context;
        this.row = row;
        this.itemsChapter = objects;
        this.arraylist = new ArrayList<BookMarkItem>();
        this.arraylist.addAll(itemsChapter);
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        // The cast drops the fraction, e.g. 17.8 becomes 17.
        this.textSizeSp = (int) preferences.getTextSize();
        this.lineSpacing = preferences.getSpacing();
        this.typeface = preferences.getTypeface();
    }

    public class ViewHolder {

        public MarkerTextView text;
        public TextView title;
        public TextView date;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without a parent, the root layout params from the XML are not applied; rows are
            // reused through the tag.
            vi = inflater.inflate(this.row, null);
            holder = new ViewHolder();
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        /**
         * Check that itemsChapter is not null and current position is not
         * greater than itemsChapter size
         * **/

        if (itemsChapter != null && (position + 1) <= itemsChapter.size()) {

            // Views are looked up again on every bind, so the holder only carries the references
            // found last time.
            objChapterBean = this.itemsChapter.get(position);
            holder.text = (MarkerTextView) vi.findViewById(R.id.bookmark_item_text);
            holder.date = (TextView) vi.findViewById(R.id.bookmark_item_time);
            holder.title = (TextView) vi.findViewById(R.id.bookmark_item_title);
            setupTextSettings(holder.text);
            setupTextSettings(holder.date);
            setupTextSettings(holder.title);
            // Reference line, e.g. chapter name "Ruth", subcategory 2 and position 5 gives "Ruth 2
            // : 5".
            holder.title.setText(objChapterBean.getChapterName() + " "
                    + objChapterBean.getSubcategoryId() + " : "
                    + objChapterBean.getPosition());
            holder.date.setText(DateFormatUtil.getInstance().getBookmarkTime(
                    objChapterBean.getDate()));

            // The title holds HTML, so its markup becomes spans before the whole range receives
            // the extra spans below.
            text = new SpannableString(Html.fromHtml(objChapterBean.getTitle()));

            // Resets the marker on each bind, because a recycled row would otherwise keep the
            // colour of the verse it showed before. Codes 0 and 8 and any unlisted value leave it
            // at this reset.
            holder.text.setup(0, 0, 0, 0);
            // 0xFFFFFF has alpha 0, so this background span is fully transparent.
            text.setSpan(new BackgroundColorSpan(0xFFFFFF), 0,
                    text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Measures zero characters, so the indent passed to setup is 0.
            float wrapIndent = holder.text.getPaint().measureText(text, 0, 0);

            // Codes 1 to 7 map to violet through red, each with a height of textSizeSp *
            // lineSpacing, e.g. 16 * 1.5 = 24. Code 8 underlines the whole text instead.
            switch (objChapterBean.getColor()) {
                case 0:
                    break;
                case 1:
                    holder.text.setup(
                            this.activity.getResources().getColor(R.color.rainbow_violet), wrapIndent,
                            textSizeSp * lineSpacing, 0);
                    break;
                case 2:
                    holder.text
                            .setup(this.activity.getResources().getColor(R.color.rainbow_indigo),
                                    wrapIndent, textSizeSp * lineSpacing, 0);
                    break;
                case 3:
                    holder.text.setup(this.activity.getResources().getColor(R.color.rainbow_blue),
                            wrapIndent, textSizeSp * lineSpacing, 0);
                    break;
                case 4:
                    holder.text.setup(this.activity.getResources().getColor(R.color.rainbow_green),
                            wrapIndent, textSizeSp * lineSpacing, 0);
                    break;
                case 5:
                    holder.text.setup(this.activity.getResources().getColor(R.color.rainbow_yellow),
                            wrapIndent, textSizeSp * lineSpacing, 0);
                    break;
                case 6:
                    holder.text.setup(this.activity.getResources().getColor(R.color.rainbow_orange),
                            wrapIndent, textSizeSp * lineSpacing, 0);
                    break;
                case 7:
                    holder.text.setup(this.activity.getResources().getColor(R.color.rainbow_red),
                            wrapIndent, textSizeSp * lineSpacing, 0);
                    break;
                case 8:
                    text.setSpan(new UnderlineSpan(), 0,
                            text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    break;

            }


            holder.text.setText(text);
        }
        return vi;
    }

    /**
     * Applies the typeface and line-spacing multiplier. With 16 sp, the time is 12, the title 20
     * and the other views 16.
     */
    private void setupTextSettings(TextView view) {
        view.setTypeface(this.typeface);
        // Extra spacing is 0, and the multiplier comes from the preferences, e.g. 1.5 gives lines
        // one and a half times the font height.
        view.setLineSpacing(0, lineSpacing);
        // The view id picks the scale, using integer maths that drops the fraction: at 18 sp the
        // time gets 18*12/16 = 13 and the title 18*20/16 = 22.
        switch (view.getId()) {
            case R.id.bookmark_item_time:
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp * 12 / 16);
                break;
            case R.id.bookmark_item_title:
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp * 20 / 16);
                break;
            default:
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }

    /**
     * Matches the query against chapter names only, lower-cased in the default locale; verse text
     * is not searched. An empty query restores the copy, and a null query throws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        itemsChapter.clear();
        if (charText.length() == 0) {
            itemsChapter.addAll(arraylist);
        } else {
            for (BookMarkItem wp : arraylist) {
                if (wp.getChapterName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    itemsChapter.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
