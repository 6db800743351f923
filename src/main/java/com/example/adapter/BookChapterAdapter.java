/*
 * Binds chapters to list rows that show the title and a lock icon, and narrows the rows by title
 * text against a copy of the list taken at construction. Colours and lock drawable follow the
 * night-mode preference. The lock is visible only when the chapter's id is paid and the book is
 * not purchased.
 */
package com.example.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.example.util.PaidUtil;
import com.pelmefen.godnames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookChapterAdapter extends ArrayAdapter<ItemChapter> {

	public class ViewHolder {

		public TextView title;
		public ImageView imageLock;
	}

	private Activity activity;
	private int row;
	/**
	 * This is the same list handed to super, so filter's changes here are what the adapter
	 * displays.
	 */
	private List<ItemChapter> itemsChapter;
	private ItemChapter objChapterBean = null;
	private BiblePreferences AppC;
	/**
	 * This is the full copy that filter rebuilds from. Later additions to the caller's list are
	 * lost on the next filter.
	 */
	private ArrayList<ItemChapter> arraylist;

	public BookChapterAdapter(Activity act, int resource,
                              List<ItemChapter> arrayList) {
		super(act, resource, arrayList);
		activity = act;
		row = resource;
		itemsChapter = arrayList;

		arraylist = new ArrayList<ItemChapter>();
		arraylist.addAll(itemsChapter);
		AppC = BiblePreferences.getInstance();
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
		// Returns the recycled or new row unbound when the position is beyond the current size.
		if ((itemsChapter == null) || ((position + 1) > itemsChapter.size()))
			return convertView;

		objChapterBean = itemsChapter.get(position);

		// The lookups repeat on every bind, whether the row is new or recycled.
		view.title = (TextView) convertView.findViewById(R.id.txt_row_chapter);

		view.imageLock = (ImageView) convertView.findViewById(R.id.imageLock);

		view.title.setText(objChapterBean.getTitle());

		// Night mode uses white text and a white lock. Otherwise text is dark grey and the lock is
		// black.
		if(AppC.isNightMode()) {
			view.title.setTextColor(Color.parseColor("#ffffff"));
			view.imageLock.setImageResource(R.drawable.lock_white);

		}
		else {
			view.title.setTextColor(Color.parseColor("#1C1C1C"));
			view.imageLock.setImageResource(R.drawable.lock_black);


		}

		// Unlike the bookmark adapter, the paid check always uses the chapter's own id.
		if (PaidUtil.isChapterIsPaid(objChapterBean.getId()))
		{
			if(AppC.isBookPurchased()) {
				view.imageLock.setVisibility(View.GONE);


			}
			else {
				view.imageLock.setVisibility(View.VISIBLE);
			}
		}
		else {
			view.imageLock.setVisibility(View.GONE);

		}

		return convertView;
	}

	// Filter Class
	public void filter(String charText) {
		// Matches titles containing the query, ignoring case. For example, "gen" keeps a title
		// "Genesis 1". An empty query restores every item.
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
		// Redraws the list from the rebuilt live list.
		notifyDataSetChanged();
	}

}
