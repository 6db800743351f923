/*
 * Shows each chapter/sub-chapter result as one checkable row holding its title and sub-chapter.
 * getView reuses a row the list hands back, keeping a ViewHolder in its tag. On every bind it
 * looks up the checkable text view again and sets its padding and text.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.example.item.ChapterSubChapterResult;
import com.pelmefen.godnames.R;

import java.util.List;

public class ReadingPlanAdapter extends ArrayAdapter<ChapterSubChapterResult> {

    private List<ChapterSubChapterResult> itemsChapter;
    private ChapterSubChapterResult objChapterBean;
    private int row;
    private Activity activity;

    public ReadingPlanAdapter(Activity act, int resource, List<ChapterSubChapterResult> arrayList) {
        super(act, resource, arrayList);
        activity = act;
        row = resource;
        itemsChapter = arrayList;
    }

    public class ViewHolder {

        public CheckedTextView title;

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

        // A position beyond the list size returns the row without text, so get is never called out
        // of range.
        if (itemsChapter == null || (position + 1) > itemsChapter.size())
            return convertView;
        objChapterBean = itemsChapter.get(position);

        holder.title = (CheckedTextView) convertView.findViewById(R.id.checkBox_Chapter);
        // Padding is given in pixels, 20 on each side, so the visible spacing changes with screen
        // density.
        holder.title.setPadding(20, 20, 20, 20);
        // Title and sub-chapter are joined with one space.
        holder.title.setText(objChapterBean.getTitle() + " " + objChapterBean.getSubChapter());

        return convertView;
    }
}
