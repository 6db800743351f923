/*
 * Shows bookmarks as rows with a heading, a formatted time and the bookmarked text parsed as HTML.
 * The heading is built from the chapter name, subcategory id and position. Typography is read from
 * the preferences once, in the constructor, and applied to each row's three views. The heading and
 * time are scaled relative to the base size. filter narrows the live list by chapter name,
 * rebuilding it from a copy taken at construction.
 */
package com.example.adapter;

import android.app.Activity;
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

public class BookMarkAdapter extends ArrayAdapter<BookMarkItem> {

	private Activity activity;
	private int row;
	/**
	 * This is the same list passed to super, so filter's changes show up as the adapter's items.
	 */
	private List<BookMarkItem> itemsChapter;
	private BookMarkItem objChapterBean = null;
	/**
	 * This is the full copy filter rebuilds from. Bookmarks added to the caller's list later are
	 * dropped by the next filter.
	 */
	private ArrayList<BookMarkItem> arraylist;
	private BiblePreferences preferences;
	private int textSizeSp = 0;
	private float lineSpacing = 0;
	private Typeface typeface = Typeface.SANS_SERIF;

	public BookMarkAdapter(Activity act, int resource,
			List<BookMarkItem> arrayList) {
		super(act, resource, arrayList);
		activity = act;
		row = resource;
		itemsChapter = arrayList;

		arraylist = new ArrayList<BookMarkItem>();
		arraylist.addAll(itemsChapter);
		preferences = BiblePreferences.getInstance();

		preferences.restore();

		// These values are not reloaded later, so changed settings reach only an adapter created
		// after the change.
		textSizeSp = (int) preferences.getTextSize();
		lineSpacing = preferences.getSpacing();
		typeface = preferences.getTypeface();
	}

	public class ViewHolder {

		public TextView title, date;
		public TextView text;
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
		// Returns the row unbound for a position past the current end.
		if ((itemsChapter == null) || ((position + 1) > itemsChapter.size()))
			return convertView;

		objChapterBean = itemsChapter.get(position);

		view.text = (TextView) convertView.findViewById(R.id.bookmark_item_text);
		view.date = (TextView) convertView.findViewById(R.id.bookmark_item_time);
		view.title = (TextView) convertView.findViewById(R.id.bookmark_item_title);

		setupTextSettings(view.text);
		setupTextSettings(view.date);
		setupTextSettings(view.title);

		// The heading reads, for example, "Name 3 : 16" for subcategory id 3 and position 16.
		view.title.setText(objChapterBean.getChapterName() + " " + objChapterBean.getSubcategoryId() + " : " +objChapterBean.getPosition());

		// The stored date is turned into display text by the shared formatter.
		view.date.setText(DateFormatUtil.getInstance().getBookmarkTime(objChapterBean.getDate()));

		// The bookmarked title holds HTML markup, so it is parsed before display.
		view.text.setText(Html.fromHtml(objChapterBean.getTitle()));

		return convertView;
	}

	// Filter Class
	public void filter(String charText) {
		// Matches against the chapter name, not the bookmarked text, ignoring case. An empty query
		// restores all bookmarks.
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

	private void setupTextSettings(TextView view) {
		// TextSize
		view.setTypeface(typeface);
		// LineSpacing
		view.setLineSpacing(0, lineSpacing);


		// Sizes use integer arithmetic. With a base of 16 the title is 20 and the time is 12. With
		// 18 they become 22 (360/16 truncated) and 13 (216/16 truncated).
		switch (view.getId()) {
			case R.id.bookmark_item_title:
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (textSizeSp * 20 / 16));
				break;
			case R.id.bookmark_item_time:
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (textSizeSp * 12 / 16));
				break;
			default:
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
				break;
		}


	}

}
