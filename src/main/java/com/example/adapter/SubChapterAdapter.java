/*
 * Lists chapter items as tiles of the same size showing their titles, and narrows them by title.
 * The constructor keeps the caller's list as the displayed list and copies it into a second list.
 * filter clears the displayed list, refills it from that copy and notifies the view. getView
 * reuses rows through a ViewHolder tag and sizes each title from dimension resources.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.item.ChapterItem;
import com.pelmefen.godnames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubChapterAdapter extends ArrayAdapter<ChapterItem> {

    private List<ChapterItem> itemsChapter;
    private ChapterItem objChapterBean;
    private ArrayList<ChapterItem> arraylist;
    private int row;
    private Activity activity;

    public SubChapterAdapter(Activity act, int resource, List<ChapterItem> arrayList) {
        super(act, resource, arrayList);
        activity = act;
        row = resource;
        itemsChapter = arrayList;
        arraylist = new ArrayList<ChapterItem>();
        // Every filter pass refills from this copy, so it must hold the full set, which is why it
        // is taken before any filtering.
        this.arraylist.addAll(itemsChapter);

    }

    public class ViewHolder {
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

        if (itemsChapter == null || (position + 1) > itemsChapter.size())
            return convertView;
        objChapterBean = itemsChapter.get(position);

        holder.title = (TextView) convertView.findViewById(R.id.content_item_text);
        // Each bind replaces the layout params with the contents_item_width and
        // contents_item_height dimensions, converted to whole pixels. Every tile therefore gets
        // the same size, whatever the row layout declares.
        holder.title.setLayoutParams(new AbsListView.LayoutParams(
                activity.getResources().getDimensionPixelOffset(R.dimen.contents_item_width),
                activity.getResources().getDimensionPixelOffset(R.dimen.contents_item_height)));

        holder.title.setText(objChapterBean.getTitle());

        return convertView;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        itemsChapter.clear();
        // An empty query shows every item again. Otherwise the match is a case-insensitive
        // substring test on the title, in the default locale.
        if (charText.length() == 0) {
            itemsChapter.addAll(arraylist);
        } else {

            for (ChapterItem wp : arraylist) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    itemsChapter.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
