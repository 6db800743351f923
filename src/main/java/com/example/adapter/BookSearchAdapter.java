/*
 * Shows search results. Each row has the chapter title with its count of whole-word matches and an
 * excerpt starting at the first match, up to 250 characters long. The chapter's HTML content is
 * flattened to plain text and every case-insensitive occurrence of the query is wrapped in red
 * font markup. The excerpt is then parsed as HTML again for display. The lock icon uses the same
 * paid-id rule and purchase check as the bookmark adapter.
 */
package com.example.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.item.ItemChapter;
import com.example.util.BiblePreferences;
import com.example.util.IndexWrapper;
import com.example.util.PaidUtil;
import com.example.util.WholeWordIndexFinder;
import com.pelmefen.godnames.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookSearchAdapter extends ArrayAdapter<ItemChapter> {

	private Activity activity;
	private int row;
	private List<ItemChapter> itemsChapter;
	private ItemChapter objChapterBean = null;
	/**
	 * The query applies to every row and is fixed at construction.
	 */
	String searchText;
	public BookSearchAdapter(Activity act, int resource,
                             List<ItemChapter> arrayList, String search) {
		super(act, resource, arrayList);
		activity = act;
		row = resource;
		itemsChapter = arrayList;
		searchText = search;

	}

	public class ViewHolder {

		public TextView title,content;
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
		// Returns the row unbound for a position past the current size.
		if ((itemsChapter == null) || ((position + 1) > itemsChapter.size()))
			return convertView;

		objChapterBean = itemsChapter.get(position);

		view.title = (TextView) convertView.findViewById(R.id.txt_search_title);
		view.content = (TextView) convertView.findViewById(R.id.txt_search_content);
		view.imageLock= (ImageView) convertView.findViewById(R.id.imageLock);

		// Flattens the HTML to plain text, so matching and counting skip tags.
		String content= Html.fromHtml(objChapterBean.getContent()).toString();
		WholeWordIndexFinder wholeWordIndexFinder = new WholeWordIndexFinder(content);
		// The whole-word match list supplies both the excerpt start and the count shown in the
		// title.
		List<IndexWrapper> indicators = wholeWordIndexFinder.findIndexesForKeyword(searchText);

		// Pattern.quote makes the query literal, so "." or "(" match themselves. CASE_INSENSITIVE
		// lets "Lord" match "lord".
		Pattern pattern = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE);

		// Matcher over the plain chapter text
		Matcher matcher = pattern.matcher(content);

		// Replacing data string with custom string where matches found.
		String highlightedSearch = "<font color=\"red\">"+searchText+"</font>";
		// quoteReplacement keeps any "$" or "\" in the query literal. The inserted text is the
		// query as typed, so highlights show the query's casing.
		String highlightedContent = matcher.replaceAll(Matcher.quoteReplacement(highlightedSearch));

		// This index comes from the whole-word finder over the plain content and is used to cut
		// the highlighted string.
		int start = indicators.get(0).getStart();

		// Shows 250 characters from the start, or everything to the end when fewer remain. For
		// example, length 300 with start 100 gives 350 >= 300, so the excerpt is taken from 100 to
		// the end.
		if (start + 250 >=  highlightedContent.length())//subSequence index out of range
		 	view.content.setText(Html.fromHtml(highlightedContent.substring(indicators.get(0).getStart())));
		else
		view.content.setText(Html.fromHtml(highlightedContent.substring(indicators.get(0).getStart(), indicators.get(0).getStart() + 250)));
		// For three whole-word matches the title reads, e.g., "Title (3)".
		view.title.setText(objChapterBean.getTitle()+ " ("+  indicators.size() +")");

		// A getisSubChapter value of "0" selects the chapter's own id for the paid check.
		// Otherwise that value is used as the id.
		if (PaidUtil.isChapterIsPaid(objChapterBean.getisSubChapter().equals("0") ? objChapterBean.getId() : objChapterBean.getisSubChapter()))
		{
			if(BiblePreferences.getInstance().isBookPurchased()) {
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

}
