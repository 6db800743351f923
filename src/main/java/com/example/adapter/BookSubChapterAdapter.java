/*
 * Shows chapter titles in a list and lets the caller narrow them by a title substring. The
 * constructor keeps the given list as the adapter's live data and copies it into a snapshot.
 * filter clears the live list, refills it from the snapshot, then notifies the list so getView
 * redraws the rows from the new contents. Title colour follows the night-mode preference, read on
 * every bind.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookSubChapterAdapter extends ArrayAdapter<ItemChapter> {

	private int row;
	private List<ItemChapter> dataArraylist;
	private Activity activity;
	private ItemChapter objChapterBean;
	/**
	 * Snapshot of all items taken at construction; filter always rebuilds from it, so items added
	 * to the live list later are dropped by the next filter call.
	 */
	private ArrayList<ItemChapter> arraylist;
    private BiblePreferences AppC;

	public class ViewHolder {
		public TextView title;
		public ImageView imageLock;
	}

	public BookSubChapterAdapter(Activity context, int row,
			List<ItemChapter> objects) {
		super(context, row, objects);
		this.activity = context;
		this.row = row;
		this.dataArraylist = objects;

		this.arraylist = new ArrayList<ItemChapter>();
		this.arraylist.addAll(dataArraylist);
        AppC = BiblePreferences.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is built only when no recycled view is offered; otherwise the holder
			// stored in the view's tag is reused.
			vi = inflater.inflate(row, null);

			holder = new ViewHolder();
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();

		}

		/**
		 * Check that dataArraylist is not null and current position is not
		 * greater than dataArraylist size
		 * **/

		if (dataArraylist != null && (position + 1) <= dataArraylist.size()) {

			// Reached only when position is below the list size, e.g. position 4 needs at least 5
			// items; otherwise the recycled view is returned unchanged.
			objChapterBean = dataArraylist.get(position);

			holder.title = (TextView) vi.findViewById(R.id.txt_row_chapter);
			holder.imageLock = (ImageView) vi.findViewById(R.id.imageLock);
			// The lock icon is hidden on every row this adapter binds.
			holder.imageLock.setVisibility(View.GONE);

			holder.title.setText(objChapterBean.getTitle());

            // Both branches set a colour because a recycled row keeps whatever colour it had
            // before.
            if(AppC.isNightMode()){
                holder.title.setTextColor(Color.parseColor("#ffffff"));
            }else{
                holder.title.setTextColor(Color.parseColor("#1C1C1C"));
            }
		}
		return vi;
	}

	/**
	 * Lower-cases the query in the default locale and keeps items whose lower-cased title contains
	 * it. An empty query restores the full snapshot, and a null query throws before the list is
	 * touched.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		dataArraylist.clear();
		if (charText.length() == 0) {
            dataArraylist.addAll(arraylist);
		} else {
			for (ItemChapter wp : arraylist) {
				if (wp.getTitle().toLowerCase(Locale.getDefault())
						.contains(charText)) {
                    dataArraylist.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}
}
