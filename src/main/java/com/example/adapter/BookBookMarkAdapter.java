/*
 * Binds bookmarked chapters to list rows that show the title, the bookmark date and a lock icon,
 * and narrows the rows by title text. The constructor keeps the caller's list as the live list
 * shared with ArrayAdapter and takes a full copy of it. filter rebuilds the live list from that
 * copy, then notifies the adapter. Text colour and lock drawable follow the night-mode flag in the
 * shared preferences singleton. The lock shows only for a paid chapter when the book has not been
 * purchased.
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

public class BookBookMarkAdapter extends ArrayAdapter<ItemChapter> {

	private Activity activity;
	private int row;
	/**
	 * This is the same list passed to super, so clearing or adding to it changes the count and
	 * items ArrayAdapter reports.
	 */
	private List<ItemChapter> itemsChapter;
	private ItemChapter objChapterBean = null;
	private BiblePreferences AppC;
	/**
	 * This is a copy of the list taken at construction. filter always rebuilds from it, so items
	 * added to the caller's list later never reappear after filtering.
	 */
	private ArrayList<ItemChapter> arraylist;

	public BookBookMarkAdapter(Activity act, int resource,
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

		public TextView title, date;
		public ImageView imageLock;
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
		// Returns the row unbound when the position is past the current end, e.g. position 5 with
		// 5 items gives 5+1 > 5.
		if ((itemsChapter == null) || ((position + 1) > itemsChapter.size()))
			return convertView;

		objChapterBean = itemsChapter.get(position);

		// The views are looked up again on each bind and stored in the holder.
		view.title = (TextView) convertView.findViewById(R.id.txt_row_chapter);
		view.date = (TextView) convertView.findViewById(R.id.txt_row_date);
		view.imageLock = (ImageView) convertView.findViewById(R.id.imageLock);

		view.title.setText(objChapterBean.getTitle());

		view.date.setText(objChapterBean.getBookmarkdate());

		if(AppC.isNightMode()) {
			view.title.setTextColor(Color.parseColor("#ffffff"));
			view.date.setTextColor(Color.parseColor("#ffffff"));
			view.imageLock.setImageResource(R.drawable.lock_white);

		}
		else {
			view.title.setTextColor(Color.parseColor("#1C1C1C"));
			view.date.setTextColor(Color.parseColor("#1C1C1C"));
			view.imageLock.setImageResource(R.drawable.lock_black);


		}



		// If getisSubChapter returns "0", the chapter's own id goes to the paid check. Any other
		// value is itself used as the id.
		if (PaidUtil.isChapterIsPaid(objChapterBean.getisSubChapter().equals("0") ? objChapterBean.getId() : objChapterBean.getisSubChapter()))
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
		// The query and each title are lower-cased with the default locale, so matching ignores
		// case. An empty query restores the whole copy.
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
		// Makes the list redraw from the rebuilt live list.
		notifyDataSetChanged();
	}

}
