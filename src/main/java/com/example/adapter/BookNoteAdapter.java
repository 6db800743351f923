/*
 * Lists chapters that carry notes, with title and note date, and narrows them by title text. Like
 * the other list adapters, the live list is shared with ArrayAdapter, and filter rebuilds it from
 * a copy taken at construction. Text is white in night mode and dark grey otherwise.
 */
package com.example.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookNoteAdapter extends ArrayAdapter<ItemChapter> {

	private Activity activity;
	private int row;
	/**
	 * This is the same list passed to super, so clearing and refilling it changes what the adapter
	 * shows.
	 */
	private List<ItemChapter> itemsChapter;
	private ItemChapter objChapterBean = null;
	private BiblePreferences AppC;
	/**
	 * This is the full copy that filter always rebuilds from.
	 */
	private ArrayList<ItemChapter> arraylist;

	public BookNoteAdapter(Activity act, int resource,
                           List<ItemChapter> arrayList) {
		super(act, resource, arrayList);
		activity = act;
		row = resource;
		itemsChapter = arrayList;

		arraylist = new ArrayList<ItemChapter>();
		arraylist.addAll(itemsChapter);
		AppC = BiblePreferences.getInstance();
	}

	public class ViewHolder {

		public TextView title,date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		LayoutInflater inflater = activity.getLayoutInflater();

		if (convertView == null) {

			convertView = inflater.inflate(row, null);

			view = new ViewHolder();

			convertView.setTag(view);

		} else {
			view = (ViewHolder) convertView.getTag();
		}
		// Leaves the row unbound when the position lies past the current size.
		if ((itemsChapter == null) || ((position + 1) > itemsChapter.size()))
			return convertView;

		objChapterBean = itemsChapter.get(position);

		view.title = (TextView) convertView.findViewById(R.id.txt_row_chapter);
		view.date = (TextView) convertView.findViewById(R.id.txt_row_date);

		view.title.setText(objChapterBean.getTitle());

		// Shows the date stored on the chapter for its note.
		view.date.setText(objChapterBean.getNotedate());

		// The colour is set on every bind, so a recycled row never keeps the other mode's colour.
		if(AppC.isNightMode()) {
			view.title.setTextColor(Color.parseColor("#ffffff"));
			view.date.setTextColor(Color.parseColor("#ffffff"));


		}
		else {
			view.title.setTextColor(Color.parseColor("#1C1C1C"));
			view.date.setTextColor(Color.parseColor("#1C1C1C"));

		}

		return convertView;
	}

	// Filter Class
	public void filter(String charText) {
		// Ignores case in both query and title. An empty query brings back every item.
		charText = charText.toLowerCase(Locale.getDefault());
		itemsChapter.clear();
		if (charText.length() == 0) {
			itemsChapter.addAll(arraylist);
		} else {
			for (ItemChapter wp : arraylist) {
				if (wp.getTitle().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					itemsChapter.add(wp);
				}
			}
		}
		// Redraws the list after the live list has been rebuilt.
		notifyDataSetChanged();
	}

}
