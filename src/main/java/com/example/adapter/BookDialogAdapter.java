/*
 * Binds cursor rows of verse text into the reading view. Each verse is prefixed with its position
 * number and styled with the font size, line spacing and typeface stored in the shared
 * preferences. The constructor reads resource defaults and then replaces them with the stored
 * preferences. notifyDataSetChanged reloads those preferences before refreshing, so new settings
 * reach rebound rows. bindView also records chapter_id and chapter_num from the row it binds,
 * which getChapter and getSubChapter return.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.example.util.BiblePreferences;
import com.example.view.MarkerTextView;
import com.pelmefen.godnames.R;

public class BookDialogAdapter extends SimpleCursorAdapter {

	private int layout;
	@SuppressWarnings("unused")
	private static final String TAG = "MainFragmentItemAdapter";

	private int text1ID;
	private final LayoutInflater inflater;

	private Context context;
	private int textSizeSp = 0;
	private TextView firstTextView;
	private float lineSpacing = 0;
	private Typeface typeface = Typeface.SANS_SERIF;
	private BiblePreferences preferences;
	/**
	 * Stays at -1 until a row is bound. After that it holds the values of the most recently bound
	 * row, which follows the order the list binds rows.
	 */
	private int chapter = -1;
	private int subChapter = -1;

	public int getChapter() {
		return chapter;
	}

	public int getSubChapter() {
		return subChapter;
	}

	private int iconsTopMargin;

	@SuppressLint("InflateParams")
	public BookDialogAdapter(Activity context, int layout, Cursor c,
                             String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		this.layout = layout;
		// The spacing resource is a percentage, so dividing by 100 turns, for example, 120 into a
		// 1.2 multiplier.
		textSizeSp = context.getResources().getInteger(R.integer.def_font_size);
		// The first target view id, which bindView looks up as text1.
		text1ID = to[0];

		lineSpacing = (float) context.getResources().getInteger(
				R.integer.def_font_spacing) / 100;

		this.context = context;

		inflater = LayoutInflater.from(this.context);

		preferences = BiblePreferences.getInstance();

		// Reloads the stored values before the three getters read them.
		preferences.restore();

		textSizeSp = (int) preferences.getTextSize();
		lineSpacing = preferences.getSpacing();
		typeface = preferences.getTypeface();

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layout, null);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super fills the from/to columns first. The views are then restyled and text2's text is
		// overwritten below.
		super.bindView(view, context, cursor);
		TextView text1 = (TextView) view.findViewById(text1ID);

		MarkerTextView text2 = (MarkerTextView) view
				.findViewById(R.id.item_text2);

		setupTextSettings(text2);

		// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. The
		// cursor must therefore include text, chapter_id, chapter_num and position.
		int textIndex = cursor.getColumnIndexOrThrow("text");
		chapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id"));
		subChapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"));
		int position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
		SpannableString part1 = null;

		// Only the first row's text is parsed as HTML here, so it is parsed twice in total. Other
		// rows keep raw markup until the final Html.fromHtml. The last row, at getCount() - 1,
		// gets a trailing <br>.
		if (cursor.getPosition() == 0)
			part1 = new SpannableString(Html.fromHtml(cursor.getString(textIndex)
					+ (cursor.getPosition() == cursor.getCount() - 1 ? "<br>"
							: "")));
		else
			part1 = new SpannableString(cursor.getString(textIndex)
					+ (cursor.getPosition() == cursor.getCount() - 1 ? "<br>"
					: ""));

		// clean property set by MarkerTextView
		text2.setup(0, 0f, 0, 0);
		// Resets the tag to false on every bind.
		view.setTag(false);
		text2.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		text1.setVisibility(TextView.VISIBLE);
		// text1 stays visible but at 1sp, so it takes almost no space.
		text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1);
		// In day mode the position number is bold and coloured. In night mode it is plain text.
		// The first row also gets a leading <br> for top spacing.
		if (!preferences.isNightMode())
			text2.setText(new SpannableString(Html.fromHtml((cursor
					.getPosition() == 0 ? "<br>" : "") + "<b><font color='#bf360c'>" + position + "</font></b>" + "  " + part1)));
		else
			text2.setText(new SpannableString(Html.fromHtml((cursor
					.getPosition() == 0 ? "<br>" : "") + position + "  " + part1)));
	}

	private void setupTextSettings(TextView view) {
		// TextSize
		view.setTypeface(typeface);
		// Uses sp units, so the size scales with the system font setting.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		// LineSpacing
		view.setLineSpacing(0, lineSpacing);

	}

	@Override
	public void notifyDataSetChanged() {
		// update the preferences
		preferences.restore();

		textSizeSp = (int) preferences.getTextSize();
		lineSpacing = preferences.getSpacing();
		typeface = preferences.getTypeface();

		// Calls super only after the fields are refreshed, so rows rebound by this refresh use the
		// new typography.
		super.notifyDataSetChanged();
	}

}
