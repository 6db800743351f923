/*
 * Renders chapters as checkable rows. Each row shows the theme's multiple-choice indicator at its
 * start and, for a paid chapter while the book is not purchased, a black lock at its end. There is
 * no filtering, so rows follow the given list directly.
 */
package com.example.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.example.util.PaidUtil;
import com.pelmefen.godnames.R;

import java.util.List;

public class BookReadingPlanAdapter extends ArrayAdapter<ItemChapter> {

	private Activity activity;
	private int row;
	private List<ItemChapter> itemsChapter;
	private ItemChapter objChapterBean = null;
	/**
	 * Holds the drawable resource resolved from the theme, which is reused for every row.
	 */
	int checkMarkDrawableResId ;

	public BookReadingPlanAdapter(Activity act, int resource,
                                  List<ItemChapter> arrayList) {
		super(act, resource, arrayList);
		activity = act;
		row = resource;
		itemsChapter = arrayList;


		// Resolving with resolveRefs true follows attribute references, so resourceId ends up
		// naming the drawable.
		TypedValue value = new TypedValue ();
		activity.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
		checkMarkDrawableResId = value.resourceId;
	}

	public class ViewHolder {
		public CheckedTextView title;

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
		// Returns the row unbound for a position past the end of the list.
		if ((itemsChapter == null) || ((position + 1) > itemsChapter.size()))
			return convertView;

		objChapterBean = itemsChapter.get(position);

		view.title = (CheckedTextView) convertView.findViewById(R.id.checkBox_Chapter);

		// These are raw pixel values applied to each row.
		view.title.setPadding(20, 20, 20, 20);

		view.title.setText(objChapterBean.getTitle());
		// The paid check uses the chapter's own id.
		if (PaidUtil.isChapterIsPaid(objChapterBean.getId()))
		{
			if(BiblePreferences.getInstance().isBookPurchased()) {
				// The arguments run left, top, right, bottom, and 0 means no drawable. Only the
				// start indicator is shown here.
				view.title.setCompoundDrawablesWithIntrinsicBounds(checkMarkDrawableResId, 0, 0, 0) ;

			}
			else {
				// The lock goes in the right slot, after the text.
				view.title.setCompoundDrawablesWithIntrinsicBounds(checkMarkDrawableResId, 0, R.drawable.lock_black, 0) ;

			}
		}
		else {
			view.title.setCompoundDrawablesWithIntrinsicBounds(checkMarkDrawableResId, 0, 0, 0) ;

		}


		return convertView;
	}



}
