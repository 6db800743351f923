/*
 * Lists chapter items with a fixed row height and a colour picked from each item's mode, and
 * filters them by title. The list handed to the constructor backs the adapter. A copy made at
 * construction is what filter rebuilds from before it calls notifyDataSetChanged.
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
import com.example.util.BiblePreferences;
import com.pelmefen.godnames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChapterAdapter extends ArrayAdapter<ChapterItem> {

	private int row;
    private List<ChapterItem> itemsChapter;
    /**
     * Copy of every item made in the constructor; filter never changes it, so an empty query
     * always brings back the original set.
     */
    private ArrayList<ChapterItem> arraylist;
	private Activity activity;
	private ChapterItem objChapterBean;
	BiblePreferences preferences;

    public class ViewHolder {
        public TextView title;
    }

	public ChapterAdapter(Activity context, int row, List<ChapterItem> objects) {
		super(context, row, objects);
		this.activity = context;
		this.row = row;
        this.itemsChapter = objects;

        arraylist = new ArrayList<ChapterItem>();
		this.arraylist.addAll(itemsChapter);
		preferences = BiblePreferences.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout params in the row XML are not applied; that
			// is why the title gets explicit AbsListView params below.
			vi = inflater.inflate(row, null);

			holder = new ViewHolder();
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();

		}

        /**
         the row is filled only if the list of chapters is not null and
         holds the current position; otherwise the view is returned as is
         **/

		if (itemsChapter!= null && (position + 1) <= itemsChapter.size()) {

			// Runs only when position is below the list size; otherwise the view is returned as it
			// came.
			objChapterBean = itemsChapter.get(position);
			holder.title = (TextView) vi.findViewById(R.id.content_item_text);
			// Width fills the list, and height comes from the contents_item_width dimension,
			// converted to whole pixels by getDimensionPixelOffset.
			holder.title.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources()
							.getDimensionPixelOffset(R.dimen.contents_item_width)));

            holder.title.setText(objChapterBean.getTitle());

            // Mode 1 gets the white_light_text colour list, and any other value, including 0, gets
            // red_light_text. Both branches are needed because recycled rows keep their previous
            // colour.
            if (objChapterBean.getMode() == 1) {
                preferences.isNightMode();
                holder.title.setTextColor(activity
                        .getResources().getColorStateList(R.color.white_light_text));
            } else {
                holder.title.setTextColor(activity.getResources().getColorStateList(
                        R.color.red_light_text));
            }
		}
		return vi;
	}
    /**
     * Case-insensitive substring match on the title in the default locale. An empty query restores
     * every item, and a null query throws NullPointerException.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        itemsChapter.clear();
        if (charText.length() == 0) {
            itemsChapter.addAll(arraylist);
        } else {
            for (ChapterItem wp : arraylist) {
                if (wp.getTitle().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    itemsChapter.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
