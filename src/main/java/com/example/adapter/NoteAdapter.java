/*
 * Shows each bookmark item as a row with a title, a time and the note text, and narrows the rows
 * by chapter name. The constructor reads text size, line spacing and typeface from the shared
 * preferences once, so rows use the settings in force when the adapter was made. getView applies
 * those settings to each row through setupTextSettings. The list passed in is also the list the
 * base adapter shows. filter rewrites that list in place from a private copy and then redraws the
 * view.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.item.BookMarkItem;
import com.example.util.BiblePreferences;
import com.example.util.DateFormatUtil;
import com.pelmefen.godnames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoteAdapter extends ArrayAdapter<BookMarkItem> {

    private List<BookMarkItem> itemsChapter;
    private BookMarkItem objChapterBean;
    private ArrayList<BookMarkItem> arraylist;
    private int row;
    private Activity activity;
    private BiblePreferences preferences;
    private float lineSpacing;
    private Typeface typeface;
    private int textSizeSp;

    public NoteAdapter(Activity act, int resource, List<BookMarkItem> arrayList) {
        super(act, resource, arrayList);
        activity = act;
        row = resource;
        itemsChapter = arrayList;
        // The full list is copied before any filtering, and filter always refills from this copy.
        // Items added to the caller's list afterwards are not in the copy.
        arraylist = new ArrayList<BookMarkItem>();
        this.arraylist.addAll(itemsChapter);
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        textSizeSp = (int) preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
    }

    public class ViewHolder {

        public TextView text;
        public TextView date;
        public TextView title;

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate(row, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of the current list returns the row unfilled, so get is never
        // called out of range after filter has shrunk the list.
        if (itemsChapter == null || (position + 1) > itemsChapter.size())
            return convertView;
        objChapterBean = itemsChapter.get(position);

        holder.text = (TextView) convertView.findViewById(R.id.bookmark_item_text);
        holder.date = (TextView) convertView.findViewById(R.id.bookmark_item_time);
        holder.title = (TextView) convertView.findViewById(R.id.bookmark_item_title);

        setupTextSettings(holder.text);
        setupTextSettings(holder.date);
        setupTextSettings(holder.title);

        // The title reads as chapter name, sub-category id and position, for example "Name 3 :
        // 16".
        holder.title.setText(objChapterBean.getChapterName() + " " + objChapterBean.getSubcategoryId() + " : "
                + objChapterBean.getPosition());

        holder.date.setText(DateFormatUtil.getInstance().getBookmarkTime(objChapterBean.getDate()));
        // The note is parsed as HTML, so any markup stored in it shows as styling.
        holder.text.setText(Html.fromHtml(objChapterBean.getNote()));

        return convertView;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        itemsChapter.clear();
        // An empty query restores every item. Otherwise the match is a case-insensitive substring
        // test on the chapter name, so "gen" keeps an item named "Genesis".
        if (charText.length() == 0) {
            itemsChapter.addAll(arraylist);
        } else {
            for (BookMarkItem wp : arraylist) {
                if (wp.getChapterName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    itemsChapter.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    private void setupTextSettings(TextView textView) {
        textView.setTypeface(typeface);
        textView.setLineSpacing(0, lineSpacing);
        switch (textView.getId()) {
            case R.id.bookmark_item_title:
                // Sizes scale from the preference using integer arithmetic. At 16 the title is 20
                // and the time 12; at 18 the title is 360/16 = 22 and the time 216/16 = 13. Any
                // other view id, such as the note text, gets the base size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 * textSizeSp / 16);
                break;
            case R.id.bookmark_item_time:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * textSizeSp / 16);
                break;
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                break;

        }
    }
}
